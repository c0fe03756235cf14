/*
 * Holds the logged-in user's details and the selected footer-menu index for the whole app process.
 * Activities reach it by casting getApplication(), which works only when the app is configured to
 * use this class as its Application. Plain getters and setters read and write the fields with no
 * checks.
 */
package com.ls64.application;

import android.app.Application;

/**
 * 全局变量类
 */
public class Global extends Application {
	private Boolean _notification;// 消息通知
	private String _loginstatus;// 登录状态
	private String _username;// 用户名
	private String _nickname;// 昵称
	private String _linkname;// 联系人姓名
	private String _telephone;// 联系电话
	private int _menuNum;// 当前画面
	private Integer _userid;// 用户ID
	private Integer _usertype;// 用户类型
	private String _jsessionid;//session id
	
	/**
	 * Strings start empty and notification false, while _userid, _usertype and _jsessionid stay
	 * null and _menuNum stays 0, the home tab, until set; concatenating a null user id into text
	 * yields "null".
	 */
	public Global() {
		_notification = false;
		_loginstatus = "";
		_username = "";
		_nickname = "";
		_linkname = "";
		_telephone = "";
	}

	public String get_linkname() {
		return _linkname;
	}

	public void set_linkname(String linkname) {
		this._linkname = linkname;
	}

	public String get_telephone() {
		return _telephone;
	}

	public void set_telephone(String telephone) {
		this._telephone = telephone;
	}
	public Integer get_usertype() {
		return _usertype;
	}

	public void set_usertype(Integer usertype) {
		this._usertype = usertype;
	}

	public Integer get_userid() {
		return _userid;
	}

	public void set_userid(Integer userid) {
		this._userid = userid;
	}

	public String get_nickname() {
		return _nickname;
	}

	public void set_nickname(String nickname) {
		this._nickname = nickname;
	}

	public int get_menuNum() {
		return _menuNum;
	}

	public void set_menuNum(int num) {
		this._menuNum = num;
	}

	public String get_username() {
		return _username;
	}

	public void set_username(String username) {
		this._username = username;
	}

	public String get_loginstatus() {
		return _loginstatus;
	}

	public void set_loginstatus(String loginstatus) {
		this._loginstatus = loginstatus;
	}

	public Boolean get_notification() {
		return _notification;
	}

	public void set_notification(Boolean notification) {
		this._notification = notification;
	}

	public String get_jsessionid() {
		return _jsessionid;
	}

	public void set_jsessionid(String jsessionid) {
		this._jsessionid = jsessionid;
	}
}
