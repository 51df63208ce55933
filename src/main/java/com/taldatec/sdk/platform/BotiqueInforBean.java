/*
 * Carries the display and download details of one game in a recommended list as plain strings,
 * with no parsing or checks.
 */
package com.taldatec.sdk.platform;

/**
 * 精品游戏列表中的一个游戏
 */
public class BotiqueInforBean {

	/**
	 * Can only be written here: it has a setter but no getter.
	 */
	private String buttontext;
	private String gameName;
	private String downUrl;
	private String gameVersion;
	private String gameCompany;
	/**
	 * Size and release date stay as text, so their unit and format are whatever the source
	 * supplied.
	 */
	private String gameSize;
	private String gameDesc;
	private String releaseDate;
	/**
	 * A string like the rest; this class doesn't fix whether it is a URL or a file name.
	 */
	private String gamePic;

	public void setButtontext(String buttontext) {
		this.buttontext = buttontext;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getGameCompany() {
		return gameCompany;
	}

	public void setGameCompany(String gameCompany) {
		this.gameCompany = gameCompany;
	}

	public String getGameSize() {
		return gameSize;
	}

	public void setGameSize(String gameSize) {
		this.gameSize = gameSize;
	}

	public String getGameDesc() {
		return gameDesc;
	}

	public void setGameDesc(String gameDesc) {
		this.gameDesc = gameDesc;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getGamePic() {
		return gamePic;
	}

	public void setGamePic(String gamePic) {
		this.gamePic = gamePic;
	}
}
