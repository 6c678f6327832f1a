package com.base.database;

/**
 * Plain holder of one device's fields; every value is a String and no setter checks or converts
 * its input, so null and empty values are stored as given.
 */
public class AMDevice {
	private String deviceOrder;
	private String auth;
	private String deviceAlias;
	private String deviceId;
	private String modelId;
	private String productID;
	private String cmdDomain;
	private String cmdIP;

	/**
	 * @param auth the auth to set
	 */
	public void setAuth(String auth) {
		this.auth = auth;
	}

	/**
	 * @return the auth
	 */
	public String getAuth() {
		return auth;
	}

	/**
	 * @param deviceAlias the deviceAlias to set
	 */
	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}

	/**
	 * @return the deviceAlias
	 */
	public String getDeviceAlias() {
		return deviceAlias;
	}

	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @param modelId the modelId to set
	 */
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	/**
	 * @return the modelId
	 */
	public String getModelId() {
		return modelId;
	}

	/**
	 * @param productID the productID to set
	 */
	public void setProductID(String productID) {
		this.productID = productID;
	}

	/**
	 * @return the productID
	 */
	public String getProductID() {
		return productID;
	}

	/**
	 * Kept as a String, so any ordering by this value compares text, not numbers.
	 */
	public String getDeviceOrder() {
		return deviceOrder;
	}

	public void setDeviceOrder(String deviceOrder) {
		this.deviceOrder = deviceOrder;
	}

	/**
	 * Domain and IP are held separately; nothing here keeps them consistent with each other.
	 */
	public void setCmdDomain(String cmdDomain) {
		this.cmdDomain = cmdDomain;
	}

	public String getCmdDomain() {
		return cmdDomain;
	}

	public void setCmdIP(String cmdIP) {
		this.cmdIP = cmdIP;
	}

	public String getCmdIP() {
		return cmdIP;
	}

}
