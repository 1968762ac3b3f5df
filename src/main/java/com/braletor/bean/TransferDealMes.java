/*
 * Holds one entry of a financial detail list and parses a list of them from the "data" array of a
 * JSON response, keeping array order. For the amount and the balance, parse adds a leading zero
 * when the text starts with a decimal point; date, time and stname are copied as strings. busflag
 * is not read by parse. Any failure is wrapped with AppException.parse.
 */
package com.braletor.bean;

import android.util.Log;

import com.braletor.ib.common.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 财务明细
 *
 */
public class TransferDealMes extends BaseBean {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "TransferDealMes";
	private String busbalance;
	private String busamount;
	private String currdate;
	private String busflag;
	private String currtime;
	private String stname;

	public String getBusamount() {
		return busamount;
	}

	public void setBusamount(String busamount) {
		this.busamount = busamount;
	}

	public String getBusbalance() {
		return busbalance;
	}

	public void setBusbalance(String busbalance) {
		this.busbalance = busbalance;
	}

	public String getBusflag() {
		return busflag;
	}

	public void setBusflag(String busflag) {
		this.busflag = busflag;
	}

	public String getCurrdate() {
		return currdate;
	}

	public void setCurrdate(String currdate) {
		this.currdate = currdate;
	}

	public String getCurrtime() {
		return currtime;
	}

	public void setCurrtime(String currtime) {
		this.currtime = currtime;
	}

	public String getStname() {
		return stname;
	}

	public void setStname(String stname) {
		this.stname = stname;
	}

	/**
	 * 解析josn
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static List<TransferDealMes> parse(String content)
			throws IOException, AppException {
		Log.i(TAG, content);
		List<TransferDealMes> list = new ArrayList<>();
		try {
			JSONObject jo = new JSONObject(content);
			JSONArray ja = jo.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				TransferDealMes tm = new TransferDealMes();
				JSONObject job = (JSONObject) ja.get(i);
				String bam=job.getString("busamount");
				// Only the first character is checked: ".5" becomes "0.5" while "-.5" or "5.0" are
				// kept unchanged. An empty string makes substring throw, which fails the whole
				// parse.
				String framount=bam.substring(0,1);
				if(framount.equals(".")){
					bam="0"+bam;
					tm.setBusamount(bam);
				}else{
					// Reads the key again; the value equals bam, which was not changed on this
					// branch.
					tm.setBusamount(job.getString("busamount"));
				}
				String bbl=job.getString("busbalance");
				String frbusBalance=bbl.substring(0,1);
				if(frbusBalance.equals(".")){
				  bbl="0"+bbl;
				  tm.setBusbalance(bbl);
				}else {
				  tm.setBusbalance(job.getString("busbalance"));	
				}	
				
				tm.setCurrdate(job.getString("currdate"));
				// The time key is camel-cased "currTime", unlike the other all-lowercase keys
				// here.
				tm.setCurrtime(job.getString("currTime"));
				tm.setStname(job.getString("stname"));
				list.add(tm);
			}
		} catch (Exception e) {
			throw AppException.parse(e);
		}
		return list;
	}
}
