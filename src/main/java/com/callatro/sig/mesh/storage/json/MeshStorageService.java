/*
 * Keeps one Mesh both in memory and in mesh.json under the app's files folder. load reads the file
 * into memory, and save updates memory and the file together. toLocalMesh returns whatever the
 * last load or save left, which is null before either has run.
 */
package com.callatro.sig.mesh.storage.json;

import android.content.Context;

import com.callatro.sig.mesh.bean.Mesh;
import com.callatro.sig.mesh.util.GsonUtil;
import com.callatro.sig.mesh.util.file.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the local mesh as JSON in the app's private files folder.
 */
public class MeshStorageService {
    private static final String FILE_NAME = "mesh.json";
    private static MeshStorageService instance;

    private Mesh mesh;

    /**
     * The method is synchronized so that two threads making the first call still share one
     * instance.
     */
    public static synchronized MeshStorageService getInstance() {
        if (instance == null) {
            instance = new MeshStorageService();
        }
        return instance;
    }

    private MeshStorageService() {
    }

    /**
     * Reads the stored mesh; without a stored one (or when it cannot be read) there is none.
     */
    public void load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        // The mesh is cleared first, so a mesh.json that is missing, not a file, or unreadable
        // leaves null rather than an earlier mesh.
        mesh = null;
        if (file.isFile()) {
            try {
                mesh = GsonUtil.fromJson(FileUtil.readString(file), Mesh.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return the mesh read by load, or null
     */
    public Mesh toLocalMesh() {
        return mesh;
    }

    public void save(Context context, Mesh mesh) {
        // Memory is updated before the write, so toLocalMesh returns the new mesh even when
        // writing the file throws.
        this.mesh = mesh;
        try {
            FileUtil.writeString(new File(context.getFilesDir(), FILE_NAME), GsonUtil.toJson(mesh));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
