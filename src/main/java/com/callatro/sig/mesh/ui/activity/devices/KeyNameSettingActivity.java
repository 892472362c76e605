/*
 * Lists the current device's key elements and renames them through the server. loadKeyNames fills
 * keyNames from the device's element list according to the seventh firmware byte; the adapter
 * holds that same list, so refilling it and notifying the adapter updates the screen. A rename is
 * checked against KEY_NAME_PATTERN, written into the local mesh config and sent as an elements
 * request. The reply arrives as the event_modify_element event, which hides the loading view and
 * reloads the names on success.
 */
package com.callatro.sig.mesh.ui.activity.devices;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import rx.functions.Action1;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.d.logger.Logger;
import com.callatro.sig.mesh.R;
import com.callatro.sig.mesh.adapter.KeyNameAdapter;
import com.callatro.sig.mesh.base.ActivityStack;
import com.callatro.sig.mesh.base.BaseActivity;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.IntCallback;
import com.callatro.sig.mesh.bean.ElinkDeviceInfo;
import com.callatro.sig.mesh.bean.KeyNameSet;
import com.callatro.sig.mesh.bean.mesh.Node;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.util.ListUtils;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.NodeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class KeyNameSettingActivity extends BaseActivity implements IntCallback {

	@BindView(R.id.toolbar_title)
	TextView toolbarTitle;

	@BindView(R.id.key_name_lv)
	RecyclerView keysRecyclerView;

	private ElinkDeviceInfo curDeviceInfo;
	private KeyNameAdapter keyNameAdapter;
	/**
	 * Shared with keyNameAdapter, which is built on this list object. loadKeyNames must change it
	 * in place, never replace it.
	 */
	private List<KeyNameSet> keyNames = new ArrayList<>();

	private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener =
			new BaseQuickAdapter.OnItemChildClickListener() {
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			switch (view.getId()) {
				case R.id.key_name_edit:
					// Without a network the dialog is not shown and showError reports code 785.
					if (NetworkUtils.isNetworkAvailable()) {

						MaterialDialog dialog = new MaterialDialog.Builder(KeyNameSettingActivity.this)
								.title(R.string.rename_key)
								.inputType(InputType.TYPE_CLASS_TEXT |
										InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
										InputType.TYPE_TEXT_FLAG_CAP_WORDS)
								.inputRange(1, 10)
								.positiveText(R.string.confirm)
								.input("", keyNames.get(position).getKeyName(), false, new MaterialDialog.InputCallback() {
									@Override
									public void onInput(@NonNull MaterialDialog materialDialog,
												  CharSequence input) {

										// Example: "  Hall " trims to "Hall" and passes, while
										// "Hall 1" fails on the inner space and shows the format
										// error without sending anything.
										String newName = input.toString().trim();

										if (!KEY_NAME_PATTERN.matcher(newName).matches()) {
											makeToast(getString(R.string.mesh_name_format_error), R.drawable.ic_toast_notice);
											return;
										}
										showLoading();

										updateKeyName(position, newName);
									}
								}).build();
						if (!isFinishing())
							dialog.show();
					} else {
						showError(785);
					}
					break;
			}
		}
	};

	private static final Pattern KEY_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5]+$");

	@Override
	protected int getLayoutId() {
		return R.layout.activity_key_name_setting;
	}

	@Override
	protected void initViews() {

		toolbarTitle.setText(getString(R.string.key_name));
		keysRecyclerView.setLayoutManager(new LinearLayoutManager(this));

	}

	@Override
	protected void initData() {
		loadKeyNames();

		keyNameAdapter = new KeyNameAdapter(keyNames);
		keyNameAdapter.setOnItemChildClickListener(itemChildClickListener);
		keysRecyclerView.setAdapter(keyNameAdapter);
	}

	private void loadKeyNames() {
		curDeviceInfo = BaseApplication.getInstance().getCurElinkDeviceInfo();
		if (null != curDeviceInfo) {
			DeviceInfo deviceInfo = curDeviceInfo.getDeviceInfo();
			// Rows are built from the protocol node's element list, not from getEleAdrList, which
			// is only checked for being empty.
			List<NodeInfo.Element> elementList = deviceInfo.nodeInfo.cpsData.elements;
			//当前固件版本
			int firmwareType = deviceInfo.getFirmwareVersion()[6] & 0xff;

			// On an empty list the method returns before clearing keyNames, so any rows already
			// shown stay unchanged.
			if (ListUtils.isEmpty(curDeviceInfo.getEleAdrList()) || ListUtils.isEmpty(elementList)) {
				return;
			}
			keyNames.clear();
			// Type 1 lists element 1 only. Type 2 lists elements 0 and 2, labelled key 1 and key 2
			// when unnamed. Type 3 lists every element, numbered from 1. Any other type leaves the
			// list empty. Types 1 and 2 need at least two and three elements.
			switch (firmwareType) {
				case 1:
					if (!TextUtils.isEmpty(elementList.get(1).name)) {
						keyNames.add(new KeyNameSet(elementList.get(1).index, elementList.get(1).name));
					} else {
						keyNames.add(new KeyNameSet(elementList.get(1).index, getString(R.string.key) + "1"));
					}
					break;
				case 2:
					if (!TextUtils.isEmpty(elementList.get(0).name)) {
						keyNames.add(new KeyNameSet(elementList.get(0).index, elementList.get(0).name));
					} else {
						keyNames.add(new KeyNameSet(elementList.get(0).index, getString(R.string.key) + "1"));
					}

					if (!TextUtils.isEmpty(elementList.get(2).name)) {
						keyNames.add(new KeyNameSet(elementList.get(2).index, elementList.get(2).name));
					} else {
						keyNames.add(new KeyNameSet(elementList.get(2).index, getString(R.string.key) + "2"));
					}
					break;
				case 3:
					int size = elementList.size();
					for (int i = 0; i < size; i++) {
						if (!TextUtils.isEmpty(elementList.get(i).name)) {
							keyNames.add(new KeyNameSet(elementList.get(i).index, elementList.get(i).name));
						} else {
							// An unnamed element gets the localized "key" label plus its position.
							// For example, the third element becomes key + "3".
							keyNames.add(new KeyNameSet(elementList.get(i).index, getString(R.string.key) + (i + 1)));
						}
					}
					break;
				default:
					break;

			}
		}
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);

		registerEventListener();
	}

	@OnClick({R.id.toolbar_back})
	public void UIClick(View view) {
		switch (view.getId()) {
			case R.id.toolbar_back:
				onBackPressed();
				break;
		}
	}

	private void updateKeyName(int position, String newName) {

		if (!ListUtils.isEmpty(keyNames)) {

			// The new name is written to the local config by element index before the node is
			// built, so the request sent below carries it.
			MeshConfigConverter.setElementName(keyNames.get(position).getIndex(), newName);

			Node node = MeshConfigConverter.createNode(curDeviceInfo.getDeviceInfo(),
					BaseApplication.getInstance().getMeshHomeDetail(), false);

			// When createNode returns null nothing is sent, and the failure is shown.
			if (node != null) {
				// The mesh id of the current home is sent as the request's serial number.
				int serialNumber = BaseApplication.getInstance().getMeshHomeDetail().getMeshId();

				String jsonString = CommandMessages.buildElementsRequest(node.getElements(), serialNumber);
				Logger.debug("modify elements json ==> " + jsonString);
				SocketClient.sendData(jsonString);
			} else {
				hideLoading();
				makeResToastInstance(R.string.set_failed, R.drawable.ic_toast_failed);
			}

		} else {
			hideLoading();
			makeResToastInstance(R.string.set_failed, R.drawable.ic_toast_failed);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityStack.getInstance().finishActivity(this);
	}


	private void registerEventListener() {

		eventManager.subscribe("event_modify_element", new Action1<Integer>() {
			@Override
			public void call(Integer tag) {

				// The reply is ignored once the screen is finishing or isTimeoutError reports the
				// tag as a timeout. Tag 1 counts as success, and any other tag shows the failure
				// toast.
				if (!isFinishing() && !isTimeoutError(tag)) {
					hideLoading();

					if (tag == 1) { // success
						makeResToastInstance(R.string.set_success, R.drawable.ic_toast_success);

						// Reloading refills the list the adapter already holds, so
						// notifyDataSetChanged is enough to show the new name.
						loadKeyNames();
						keyNameAdapter.notifyDataSetChanged();
					} else {
						makeResToastInstance(R.string.set_failed, R.drawable.ic_toast_failed);
					}
				}

			}
		}, this);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResult(int status) {
		makeResToastInstance(R.string.set_failed, R.drawable.ic_toast_failed);
	}
}
