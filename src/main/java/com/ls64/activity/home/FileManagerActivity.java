package com.ls64.activity.home;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ls64.R;
import com.ls64.application.Global;
import com.ls64.utils.BaseDataUtils;
import com.ls64.utils.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择附件画面：浏览存储卡的文件夹，选中的文件上传到服务器
 */
public class FileManagerActivity extends ListActivity {
	private String tag = "FileManagerActivity";
	private static String systempath = BaseDataUtils.getBaseDataUtils().getAppProperties()
			.getProperty("app.systempath");

	private TextView mPath;
	// 当前列表各行对应的文件
	private List<File> files = new ArrayList<File>();
	private String module, orderno, filepath;
	private Global global;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileselect);
		global = (Global) getApplication();
		module = getIntent().getStringExtra("module");
		orderno = getIntent().getStringExtra("orderno");
		mPath = (TextView) findViewById(R.id.mPath);
		getFileDir(Environment.getExternalStorageDirectory());
	}

	/**
	 * 列出文件夹的内容：返回上一级、文件夹、文件
	 */
	private void getFileDir(File dir) {
		mPath.setText(dir.getPath());
		files.clear();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			rows.add(row("../ 返回上一级"));
		}
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					files.add(child);
					rows.add(row(child.getName() + "/"));
				}
			}
			for (File child : children) {
				if (child.isFile()) {
					files.add(child);
					rows.add(row(child.getName()));
				}
			}
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.file_select_row,
				new String[] { "text" }, new int[] { R.id.text }));
	}

	private Map<String, Object> row(String text) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("text", text);
		return row;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = files.get(position);
		if (file.isDirectory()) {
			getFileDir(file);
		} else {
			filepath = file.getPath();
			new Thread(uploadThread).start();
		}
	}

	Runnable uploadThread = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = UploadUtil.uploadFile(systempath + "/upload/uploadFileApp", filepath,
					module, orderno, global.get_username());
			myHandler.sendMessage(msg);
		}
	};

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, String> fileMap = (Map<String, String>) msg.obj;
			if (fileMap.get("filepath") != null) {
				Intent data = new Intent();
				data.putExtra("filename", fileMap.get("filename"));
				data.putExtra("filepath", fileMap.get("filepath"));
				setResult(RESULT_OK, data);
				finish();
			} else {
				String result = fileMap.get("result");
				Toast.makeText(FileManagerActivity.this, result == null ? "上传失败" : result,
						Toast.LENGTH_LONG).show();
			}
		}
	};
}
