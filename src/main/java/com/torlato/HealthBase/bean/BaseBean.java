/*
 * Serializable base for data beans, so they can be passed in Intents and written to files. Its
 * local-data flag defaults to false.
 */
package com.torlato.HealthBase.bean;

import java.io.Serializable;

/**
 * 实体类基类：可序列化，便于在Intent与本地存储中传递
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean localData;

	public boolean isLocalData() {
		return localData;
	}

}
