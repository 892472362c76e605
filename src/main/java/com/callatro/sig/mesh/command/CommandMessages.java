/*
 * Builds and parses the JSON text of requests and replies for login, mesh homes, nodes and
 * sharing, using fastjson. Every builder writes "action" 0 and "from" 0 plus an integer "control"
 * that marks the request kind, and returns the object as a string. buildSecureTransfer can then
 * wrap that string in an encrypted envelope. Most builders after the login, session, home-list and
 * mesh-detail ones read the account name and login token from AppConfig, so those values must be
 * stored before they are called. The parse methods take raw reply text and pull out control and
 * type codes, ids, push texts or whole beans, often returning -1, 0, null or an empty list when a
 * key is missing.
 */
package com.callatro.sig.mesh.command;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.d.logger.Logger;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.bean.MeshHomeEntity;
import com.callatro.sig.mesh.bean.OssConfigBean;
import com.callatro.sig.mesh.bean.ShareUser;
import com.callatro.sig.mesh.bean.api.AppUpgrade;
import com.callatro.sig.mesh.bean.mesh.Element;
import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.bean.mesh.Node;
import com.callatro.sig.mesh.util.DeviceUtil;
import com.callatro.sig.mesh.util.crypto.Crypto;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static methods with no fields, so calls may come in any order, provided
 * AppConfig already holds the credentials the later builders read.
 */
public class CommandMessages {

    /**
     * Control 1; unlike most builders it takes the user name and token as arguments, adds "regId"
     * and the fixed "cp" value, and reads the app version code and short language tag from
     * DeviceUtil at call time.
     */
    public static String buildLoginRequest(String username, String password, String token, String regId) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 1);
        json.put("UserName", username);
        json.put("Password", password);
        json.put("cp", "el");
        json.put("loginToken", token);
        json.put("regId", regId);
        json.put("version", DeviceUtil.getVersionCode());
        json.put("lang", DeviceUtil.getSimpleLanguage());
        return json.toString();
    }

    /**
     * Control 10, carrying only the user name and token given by the caller.
     */
    public static String buildSessionRequest(String username, String token) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 10);
        json.put("UserName", username);
        json.put("loginToken", token);
        return json.toString();
    }

    /**
     * On success the result is {"security": Crypto.encrypt(json), "transfer": 1}, so a receiver
     * can tell from "transfer" that the real body is in "security". If encryption throws
     * GeneralSecurityException, the error is logged and the original json is returned unwrapped,
     * so callers always get a string and cannot tell from the return type which form they got.
     */
    public static String buildSecureTransfer(String json) {
        JSONObject send = new JSONObject();
        try {
            send.put("security", Crypto.encrypt(json));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            Logger.error(e, "SocketService--GeneralSecurityException send ：");
            return json;
        }
        // "transfer" is only added after encryption succeeded, because the catch block returns
        // before reaching this point.
        send.put("transfer", 1);
        return send.toString();
    }

    /**
     * Control 3; credentials come from the caller, and "id" carries the int argument, the same key
     * buildMeshDetailRequest fills from its userId.
     */
    public static String buildHomeListRequest(String userName, String loginToken, int id) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 3);
        json.put("UserName", userName);
        json.put("loginToken", loginToken);
        json.put("id", id);
        return json.toString();
    }

    /**
     * Control 4; sends no "UserName", only the token, the user id in "id", the mesh id and "imei".
     */
    public static String buildMeshDetailRequest(int meshId, String loginToken, int userId, String imei) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 4);
        json.put("loginToken", loginToken);
        json.put("id", userId);
        json.put("meshId", meshId);
        json.put("imei", imei);
        return json.toString();
    }

    /**
     * Control 5; from here on, user name and token come from AppConfig rather than from
     * parameters.
     */
    public static String buildAddHomeRequest(int userId, String name) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 5);
        json.put("UserName", AppConfig.getAccountName());
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("meshName", name);
        json.put("id", userId);
        return json.toString();
    }

    /**
     * Control 6. This and the rename, share, cancel-share, delete-share, delete-node and
     * node-config builders all add push_title, push_desc and push_time, the keys parsePushTitle
     * and parsePushDesc read back.
     */
    public static String buildDeleteHomeRequest(int meshId, String pushTitle, String pushDesc, String pushTime) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 6);
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("UserName", AppConfig.getAccountName());
        json.put("meshId", meshId);
        json.put("push_title", pushTitle);
        json.put("push_desc", pushDesc);
        json.put("push_time", pushTime);
        return json.toString();
    }

    /**
     * Control 12; the new name goes in "meshName", the same key buildAddHomeRequest uses.
     */
    public static String buildRenameHomeRequest(int meshId, String name, String pushTitle, String pushDesc, String pushTime) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 12);
        json.put("meshId", meshId);
        json.put("UserName", AppConfig.getAccountName());
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("meshName", name);
        json.put("push_title", pushTitle);
        json.put("push_desc", pushDesc);
        json.put("push_time", pushTime);
        return json.toString();
    }


    /**
     * Control 14; buildCancelShareRequest builds the same body with control 16. The other user
     * goes in "shareUserName", while "UserName" stays the current account.
     */
    public static String buildShareMeshRequest(int meshId, String userName, String pushTitle, String pushDesc, String pushTime) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 14);
        json.put("UserName", AppConfig.getAccountName());
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("meshId", meshId);
        json.put("shareUserName", userName);
        json.put("push_title", pushTitle);
        json.put("push_desc", pushDesc);
        json.put("push_time", pushTime);
        return json.toString();
    }

    public static String buildCancelShareRequest(int meshId, String userName, String pushTitle, String pushDesc, String pushTime) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 16);
        json.put("UserName", AppConfig.getAccountName());
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("meshId", meshId);
        json.put("shareUserName", userName);
        json.put("push_title", pushTitle);
        json.put("push_desc", pushDesc);
        json.put("push_time", pushTime);
        return json.toString();
    }

    /**
     * Control 15; unlike share and cancel-share, it names no other user, only the mesh.
     */
    public static String buildDeleteShareRequest(int meshId, String pushTitle, String pushDesc, String pushTime) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 15);
        json.put("UserName", AppConfig.getAccountName());
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("meshId", meshId);
        json.put("push_title", pushTitle);
        json.put("push_desc", pushDesc);
        json.put("push_time", pushTime);
        return json.toString();
    }

    /**
     * Control 21, identified by the mesh id plus the stored credentials.
     */
    public static String buildShareUsersRequest(int meshId) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 21);
        json.put("UserName", AppConfig.getAccountName());
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("meshId", meshId);
        return json.toString();
    }

    /**
     * Control 7; meshId is read from node.getMeshId(), so node must be non-null. The whole Node is
     * stored as a nested value and serialized by fastjson when toString runs.
     */
    public static String buildAddNodeRequest(Node node, int id) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 7);
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("UserName", AppConfig.getAccountName());
        json.put("meshId", node.getMeshId());
        json.put("id", id);
        json.put("node", node);
        return json.toString();
    }

    /**
     * Control 9; sends three ids separately: "id" from the caller, plus "nodeId" and "meshId".
     */
    public static String buildDeleteNodeRequest(int nodeId, int meshId, int id, String pushTitle, String pushDesc, String pushTime) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 9);
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("UserName", AppConfig.getAccountName());
        json.put("id", id);
        json.put("nodeId", nodeId);
        json.put("meshId", meshId);
        json.put("push_title", pushTitle);
        json.put("push_desc", pushDesc);
        json.put("push_time", pushTime);
        return json.toString();
    }

    /**
     * Control 8; unlike buildAddNodeRequest, a fresh nested "node" object holds only nodeVersion,
     * deviceType and name, so no other node fields are sent.
     */
    public static String buildNodeConfigRequest(int meshId, int nodeId, String name, String nodeVersion, int deviceType, String title, String desc, String time) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 8);
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("UserName", AppConfig.getAccountName());
        json.put("nodeId", nodeId);
        json.put("meshId", meshId);
        JSONObject nodeJson = new JSONObject();
        nodeJson.put("nodeVersion", nodeVersion);
        nodeJson.put("deviceType", deviceType);
        nodeJson.put("name", name);
        json.put("node", nodeJson);
        json.put("push_title", title);
        json.put("push_desc", desc);
        json.put("push_time", time);
        return json.toString();
    }

    /**
     * Control 13; the element list is serialized as a JSON array when toString runs.
     */
    public static String buildElementsRequest(List<Element> elements, int meshId) {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 13);
        json.put("loginToken", AppConfig.getLoginToken());
        json.put("UserName", AppConfig.getAccountName());
        json.put("meshId", meshId);
        json.put("elements", elements);
        return json.toString();
    }

    /**
     * Control 20 with no credentials, only the three common keys, so it can be sent without any
     * login state.
     */
    public static String buildHeartbeatRequest() {
        JSONObject json = new JSONObject();
        json.put("action", 0);
        json.put("from", 0);
        json.put("control", 20);
        return json.toString();
    }


    /**
     * Returns -1 both for text that raises JSONException and for JSON without a "control" key.
     * Example: {"control":4,"data":{}} gives 4, and {"data":[]} gives -1.
     */
    public static int parseControl(String json) {
        int control = -1;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject.containsKey("control")) {
                control = jsonObject.getIntValue("control");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return control;
    }


    // "type" is read only when the message carries a "control" field
    public static int parseType(String json) {
        // Stays -1 when "control" is absent; if "control" is present but "type" is not,
        // getIntValue gives 0. Example: {"control":3} gives 0, and {"type":2} gives -1.
        int type = -1;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject.containsKey("control")) {
                type = jsonObject.getIntValue("type");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return type;
    }

    /**
     * Needs no "control" key. The gate is a substring test on the raw text, not a key check, so
     * any text containing "type" anywhere, even inside a value, gets parsed, and then yields 0 if
     * there is no "type" key. Every exception, including the one from a null json, is caught and
     * leaves -1.
     */
    public static int parseTypeField(String json) {
        int type = -1;
        try {
            if (json.contains("type")) {
                JSONObject jsonObject = JSON.parseObject(json);
                type = jsonObject.getIntValue("type");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }

    /**
     * Always returns a bean, never null. Fields are set in order, so on a failure the exception is
     * logged and the bean keeps whatever was set before. For example, if only "write" is missing,
     * endpoint_list is filled but write stays unset.
     */
    public static OssConfigBean parseOssConfig(String json) {
        OssConfigBean bean = new OssConfigBean();
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            JSONObject data = jsonObject.getJSONObject("data");
            // Entries are copied as strings in array order; an empty array gives an empty list.
            JSONArray jsonArray = data.getJSONArray("endpoint_list");
            int length = jsonArray.size();
            List<String> list = new ArrayList<>();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    list.add(jsonArray.getString(i));
                }
            }
            bean.setEndpoint_list(list);
            JSONObject write = data.getJSONObject("write");
            String bucketName = write.getString("bucket_name");
            String endPoint = write.getString("end_point");
            OssConfigBean.WriteBean writeBean = new OssConfigBean.WriteBean();
            writeBean.setBucket_name(bucketName);
            writeBean.setEnd_point(endPoint);
            bean.setWrite(writeBean);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e, "OSS: parseOssBean-->j：");
        }
        return bean;
    }

    /**
     * Has no try block, so invalid JSON throws to the caller. A reply without "data" gives an
     * empty list, and each array entry is bound to MeshHomeEntity by fastjson matching keys to
     * properties.
     */
    public static List<MeshHomeEntity> parseMeshHomeList(String json) {
        //循环遍历并且解析json数据，
        JSONObject jsonObject = JSONObject.parseObject(json);

        List<MeshHomeEntity> list = new ArrayList<>();
        if (jsonObject.containsKey("data")) {
            JSONArray dataJson = jsonObject.getJSONArray("data");
            int size = dataJson.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    MeshHomeEntity item = dataJson.getObject(i, MeshHomeEntity.class);
                    list.add(item);
                }
            }
        }
        return list;
    }


    /**
     * Returns null when "data" is absent; otherwise the whole "data" object is bound to
     * MeshHomeDetail in one call.
     */
    public static MeshHomeDetail parseMeshHomeDetail(String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        MeshHomeDetail detail = null;
        if (jsonObject.containsKey("data")) {
            detail = jsonObject.getObject("data", MeshHomeDetail.class);
        }
        return detail;
    }


    /**
     * Returns -1 when there is no "nodeId" key or the text raises JSONException; {"nodeId":17}
     * gives 17.
     */
    public static int parseNodeId(String json) {
        int nodeId = -1;
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject.containsKey("nodeId")) {
                nodeId = jsonObject.getIntValue("nodeId");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return nodeId;
    }

    /**
     * Reads each "data" entry field by field and maps the snake-case keys bucket_name and
     * end_point to the constructor's arguments. Missing strings become null, and a missing meshId
     * or way becomes 0. There is no try block, so bad input throws to the caller.
     */
    public static List<ShareUser> parseShareUsers(String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        List<ShareUser> shareUserList = new ArrayList<>();
        JSONArray data = jsonObject.getJSONArray("data");
        int len = data.size();

        for (int i = 0; i < len; i++) {
            JSONObject object = data.getJSONObject(i);
            int meshId = object.getIntValue("meshId");
            String meshName = object.getString("meshName");
            String avatarPath = object.getString("avatarPath");
            String userName = object.getString("userName");
            String nickname = object.getString("nickname");
            int way = object.getIntValue("way");
            String bucketName = object.getString("bucket_name");
            String endPoint = object.getString("end_point");
            ShareUser shareUser = new ShareUser(meshId, meshName, avatarPath, userName, nickname, way,
                    bucketName, endPoint);
            shareUserList.add(shareUser);
        }
        return shareUserList;
    }


    /**
     * Reads the top-level push_title that the delete, rename, share and node builders write;
     * returns null when it is absent.
     */
    public static String parsePushTitle(String json) {
        return JSONObject.parseObject(json).getString("push_title");
    }

    public static String parsePushDesc(String json) {
        return JSONObject.parseObject(json).getString("push_desc");
    }

    /**
     * getIntValue gives 0, not -1, when "meshId" is missing, unlike parseNodeId.
     */
    public static int parseMeshId(String json) {
        return JSONObject.parseObject(json).getIntValue("meshId");
    }

    /**
     * Returns null when "meshName" is absent.
     */
    public static String parseMeshName(String json) {
        return JSONObject.parseObject(json).getString("meshName");
    }


    /**
     * Returns null only when parsing yields no object; otherwise it returns a new AppUpgrade with
     * description and edescription copied, each null if missing.
     */
    public static AppUpgrade parseAppUpgrade(String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        AppUpgrade info = null;
        if (jsonObject != null) {
            info = new AppUpgrade();
            String description = jsonObject.getString("description");
            String edescription = jsonObject.getString("edescription");
            info.setDescription(description);
            info.setEdescription(edescription);
        }
        return info;
    }


}
