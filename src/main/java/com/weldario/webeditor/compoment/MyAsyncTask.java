package com.weldario.webeditor.compoment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.media.ImageProcessor;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.multiphoto.ImageItem;
import com.weldario.webeditor.R;
import com.weldario.webeditor.utils.EditorUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyAsyncTask extends AsyncTask<ArrayList<ImageItem>, Void, String> {
	
	private Activity context;
	private ProgressDialog mTaskImgDialog;
	/**
	 * Accumulates across calls to getImagePathAndAddress. An AsyncTask runs only once, so when
	 * driven through execute it holds a single batch.
	 */
	private StringBuilder image = new StringBuilder();
	public PostExecuteListener postListener;
	
	public MyAsyncTask(Activity context)
	{
		this.context = context;
	}
	
	public String getImagePathAndAddress(ArrayList<ImageItem> val){
		long m_startTime = System.currentTimeMillis() ;
		Random random = new Random();
		for(int i = 0;i < val.size();i++)
		{
			String resPath = val.get(i).path;
			// The name is the current millisecond count plus a random 10 to 99, keeping the source
			// extension. For example, T plus 42 with ".jpg" gives "(T+42).jpg" under fileDir.
			long fileName = System.currentTimeMillis() + (random.nextInt(90) + 10);
			// A path without a dot makes substring(-1) throw. doInBackground then returns an empty
			// string, while files already copied stay on disk.
			String pngName = resPath.substring(resPath.lastIndexOf("."));
			String changedPath = GlobalFileAccessor.getInstance().fileDir + File.separator + fileName + pngName;
			// The number is incremented until the name is free on disk and unused in this batch.
			// Matching "path," works because every earlier entry was appended with a trailing
			// comma.
			while (new File(changedPath).exists() || image.indexOf("file://" + changedPath + ",") >= 0) {
				fileName++;
				changedPath = GlobalFileAccessor.getInstance().fileDir + File.separator + fileName + pngName;
			}
			String imageType = resPath.substring(resPath.lastIndexOf(".")) ;
			// The extension check ignores case, so ".GIF" files also go through the channel copy.
			if(imageType.equalsIgnoreCase(".gif"))
				EditorUtils.fileChannelCopy(new File(resPath),
						new File(changedPath));
			else
				ImageProcessor.copyFileToFile(new File(resPath),
						new File(changedPath));
			if(i == val.size() - 1)
				image.append("file://" + changedPath);
			else
				image.append("file://" + changedPath + ",");
		}
		long aa = System.currentTimeMillis() - m_startTime ;
		CommLog.e("MyAsyncTask", "耗时：" + aa);
		
		return image.toString();
	}
	
	private void builderAdd(int i, ArrayList<ImageItem> val, StringBuilder image, String address)
	{
		if(i == val.size() - 1)
			image.append(address);
		else
			image.append(address + ",");
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showLoadImageDialog();
	}
	
	@Override
	protected String doInBackground(ArrayList<ImageItem>... params) {
		// Any exception during copying yields an empty string rather than a partial list.
		String psths = "";
		try{
			psths = getImagePathAndAddress(params[0]);
		}catch(Exception e)
		{
			
		}
		return psths;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The listener runs before the dialog closes. If no listener was set, the result is
		// dropped.
		if(postListener != null)
			postListener.postExecuteExe(result);
		dismissLoadImageDialog();
	}
	
	public interface PostExecuteListener
	{
		 void postExecuteExe(String result);
	}
	
	public void setListener(PostExecuteListener listener)
	{
		postListener = listener;
	}
	
	private void showLoadImageDialog() {
		mTaskImgDialog = new ProgressDialog(context);
		// Back can cancel the dialog but outside touches cannot. Cancelling it does not stop the
		// copying.
		mTaskImgDialog.setCancelable(true);
		mTaskImgDialog.setCanceledOnTouchOutside(false);
		mTaskImgDialog.setMessage(context.getResources().getString(R.string.pic_loading));
		mTaskImgDialog.show();
	}
	
	private void dismissLoadImageDialog(){
		if (mTaskImgDialog != null && mTaskImgDialog.isShowing()) {
			mTaskImgDialog.dismiss();
		}
	}
	
	private Geocoder geocoder;
	
	@SuppressWarnings("unused")
	private String showLocation(String longitude, String latitude){
      StringBuilder sb = new StringBuilder();
		try {
			List<Address> addList = geocoder.getFromLocation(Double.parseDouble(longitude), Double.parseDouble(latitude), 1);
			if(addList != null && addList.size() != 0){
				Address address = addList.get(0);
				sb.append(address.getAdminArea());
				sb.append(address.getLocality()); //市
				sb.append(address.getSubLocality()); //区
				sb.append(address.getThoroughfare()); //街道
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
