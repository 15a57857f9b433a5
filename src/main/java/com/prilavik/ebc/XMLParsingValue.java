/*
 * Plain mutable holder of thirteen string fields, each with a matching getter and setter and no
 * checks, so unset values stay null. Callers fill it through the setters and read it back through
 * the getters.
 */
package com.prilavik.ebc;

public class XMLParsingValue {

	/**
	 * Package-private, so classes in this package can also read and write these fields directly,
	 * bypassing the accessors.
	 */
	String UID,
			NAME,
			GENDER,
			YOB,
			HOUSE,
			STREET,
			LM,
			LOC,
			VTC,
			DIST,
			STATE,
			PC,
			CO;

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		this.UID = uID;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		this.NAME = nAME;
	}

	public String getGENDER() {
		return GENDER;
	}

	public void setGENDER(String gENDER) {
		this.GENDER = gENDER;
	}

	public String getYOB() {
		return YOB;
	}

	public void setYOB(String yOB) {
		this.YOB = yOB;
	}

	public String getHOUSE() {
		return HOUSE;
	}

	public void setHOUSE(String hOUSE) {
		this.HOUSE = hOUSE;
	}

	public String getSTREET() {
		return STREET;
	}

	public void setSTREET(String sTREET) {
		this.STREET = sTREET;
	}

	public String getLM() {
		return LM;
	}

	public void setLM(String lM) {
		this.LM = lM;
	}

	public String getLOC() {
		return LOC;
	}

	public void setLOC(String lOC) {
		this.LOC = lOC;
	}

	public String getVTC() {
		return VTC;
	}

	public void setVTC(String vTC) {
		this.VTC = vTC;
	}

	public String getDIST() {
		return DIST;
	}

	public void setDIST(String dIST) {
		this.DIST = dIST;
	}

	public String getSTATE() {
		return STATE;
	}

	public void setSTATE(String sTATE) {
		this.STATE = sTATE;
	}

	public String getPC() {
		return PC;
	}

	public void setPC(String pC) {
		this.PC = pC;
	}

	public String getCO() {
		return CO;
	}

	public void setCO(String co) {
		this.CO = co;
	}
}
