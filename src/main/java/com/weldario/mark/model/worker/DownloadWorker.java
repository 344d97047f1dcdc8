/*
 * Downloads a template zip over HTTP GET into the template folder and reports progress by
 * broadcasting an intent with the template name and a percentage. A static map keyed by URL marks
 * downloads in progress, so a second call for the same URL returns false at once. The entry is
 * removed in finally, whether the download succeeded or failed. broadcastDownloadTemplate is the
 * starting side: it starts a package-local service and passes the name and URL as extras.
 */
package com.weldario.mark.model.worker;

import android.content.Intent;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 
 * @category 下载相关的服务
 */
public class DownloadWorker {
	
	/**
	 * Maps each URL now downloading to its template name, and is shared by all callers through
	 * this static field.
	 */
	private static HashMap<String,String> Queue=new HashMap<String,String>();
	
	public static boolean downloadTemplate(String templateName,String templateUrl){
		boolean isSucess=false;
		if (templateName==null || templateUrl==null) return isSucess;
		if (templateName.equals("")||templateUrl.equals("")) return isSucess;
		if (!Queue.isEmpty())
			if (Queue.containsKey(templateUrl)) return isSucess;
				
		InputStream is = null;
		RandomAccessFile output = null;
		HttpURLConnection con = null;
		int completeSize = 0;
		
		Intent intentBrod = new Intent();
		try {
			Queue.put(templateUrl, templateName);
			
			URL url = new URL(templateUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5000);
			con.setRequestMethod("GET");

			// 获取文件大小
			int fileSize = con.getContentLength();

			// 检验文件,创建文件

			// 创建路径
			File file_template_zip_dir = new File(
					ResourceManager.TEMPLATE_ZIP_PATH);
			if (!file_template_zip_dir.exists()) {
				file_template_zip_dir.mkdirs();
			}

			// 创建文件
			File file_template_zip = new File(
					file_template_zip_dir.getPath(), templateName+".zip");
			// An older zip with the same name is deleted so the new data never mixes with leftover
			// bytes.
			if (file_template_zip.exists()) {
				file_template_zip.delete();
			}
			file_template_zip.createNewFile();

			// 将一个文件跟一个输出流相关联
			output = new RandomAccessFile(file_template_zip, "rwd");
			// 创建一个与文件一样大小的空文件
			if (fileSize > 0) output.setLength(fileSize);

			is = con.getInputStream();
			byte[] b = new byte[1024*4];
			int temp = 0;

			// 开始读取、写入调用
			intentBrod.setAction("com.weldario.mark.app.template.download");
	        intentBrod.putExtra("templateName", templateName);
	        
			// A progress broadcast goes out after each read of up to 4 KB; for example, fileSize
			// 10000 after 4096 bytes gives 4096*100/10000 = 40.
			while ((temp = is.read(b)) != -1) {
				output.write(b, 0, temp);
				completeSize += temp;

				// 广播下载进度
				if (fileSize == completeSize)
				{
					isSucess = true;
		        	intentBrod.putExtra("progress_template", 100);
				}
		        else
		        {
		        	intentBrod.putExtra("progress_template", fileSize > 0 ? completeSize*100/fileSize : 0);
		        }
				CommUtils.getContext().sendBroadcast(intentBrod);			
			}
			// With no Content-Length the loop cannot detect completion, so reaching the end of the
			// stream counts as success and 100 is sent.
			if (fileSize < 0) {
				isSucess = true;
				intentBrod.putExtra("progress_template", 100);
				CommUtils.getContext().sendBroadcast(intentBrod);
			}

		} catch (Exception e) {
			e.printStackTrace();
			
	        // A value of -2 in progress_template tells listeners the download failed.
	        intentBrod.putExtra("progress_template", -2);
	        CommUtils.getContext().sendBroadcast(intentBrod);
	        
		} finally {

			Queue.remove(templateUrl);
			
			// 在完成操作后释放资源
			try {
				if (null != is) {
					is.close();
				}

				if (null != output) {
					output.close();
				}

				if (null != con) {
					con.disconnect();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
		
		return isSucess;
	}
		
		public static void broadcastDownloadTemplate(TemplateInfo mTemplateInfo)
		{
			Intent intent = new Intent();
			intent.putExtra("templateName", mTemplateInfo.protocol_name
					+ ".zip");
			intent.putExtra("templateUrl", mTemplateInfo.down_url);
			intent.setAction("com.weldario.mark.app.template.download");
			intent.setPackage(CommUtils.getContext().getPackageName());
			CommUtils.getContext().startService(intent);
		}
}
