package com.ls64.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的Map，用于在Bundle中传递订单数据
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
