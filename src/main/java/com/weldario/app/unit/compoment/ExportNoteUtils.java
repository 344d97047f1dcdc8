/*
 * Builds a browsable HTML index of the user's exported notes. showExportDialog asks for
 * confirmation, then switches the dialog to a progress layout and starts an ExportDataReceiver.
 * When the export finishes it calls initExport, which reads the links in the existing index.html
 * and copies a template and script folder into the user's folder. It then fills the template's
 * placeholders with a year and month table of contents and a per-month entry list. The success
 * layout can open the generated page through exportTemplatePath, which initExport sets.
 */
package com.weldario.app.unit.compoment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.LookExportActivity;
import com.weldario.app.unit.view.MyDialog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ExportNoteUtils {
	private Activity activity;

	private MyDialog myDialog;

	private String exportTemplatePath = "";
	private String mPath = "";    //笔记的根目录
	private String jsPath = "";   //js代码存放目录
	private String loginname;
	private String userid;

	// 导出相关
	TreeMap<String, ArrayList<String>> hm;
	/**
	 * The month bucket being filled in initExport; a new list starts only when a year/month key is
	 * first seen.
	 */
	ArrayList<String> list;

	public ExportNoteUtils(Activity activity) {
		this.activity = activity;
	}

	public void showExportDialog() {
		loginname = UserManager.getInstance().getUserInfo().loginname;
		userid = UserManager.getInstance().getUserInfo().userid;
		myDialog = new MyDialog(activity);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.showDialog(R.layout.dialog_export, 0, 0);
		TextView no = (TextView) myDialog.findViewById(R.id.on);
		TextView yes = (TextView) myDialog.findViewById(R.id.yes);
		TextView tip = (TextView) myDialog.findViewById(R.id.tip);
		// The count in the prompt covers only the single category listed here.
		ArrayList<String> categories = new ArrayList<>();
		categories.add("1001");
		int num = DataManager.getDataCountByCategory(categories);
		String content = activity.getResources().getString(R.string.export_data_content, num);
		tip.setText(content);

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the same dialog window, so the progress, cancel and success views all
				// replace each other's content.
				View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exporting, null);
				myDialog.setContentView(view);
				ProgressBar export_data_progress = (ProgressBar) view.findViewById(R.id.export_data_progress);
				TextView textView = (TextView) view.findViewById(R.id.tv_path);
				final ExportDataReceiver exportDataReceiver = new ExportDataReceiver(activity, export_data_progress, textView);
				View no = view.findViewById(R.id.on);
				no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Unregisters the progress receiver before dismissing, so no more updates
						// reach the discarded views.
						exportDataReceiver.unRegisterReceiver();
						dismissLoadingmyDialog();
					}
				});
				exportDataReceiver.exportData(new ExportDataReceiver.OnExportCompleteListener() {
					@Override
					public void onExportComplete() {
						// The date and time halves are later split on the single space to fill the
						// page's date and time placeholders.
						String time = CommUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd hh:mm");  //导出时间
						// initExport sets mPath, so the .nomedia file below must be created after
						// this call.
						initExport(time);

						File file = new File(mPath, ".nomedia");    //在文件夹生成.nomedia文件，避免笔记文件夹中的图片显示到相册里
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}


						// If the user cancelled during the export, dismissLoadingmyDialog has
						// already nulled the dialog, and the success view is skipped.
						if (myDialog != null && myDialog.isShowing()) {
							View view = LayoutInflater.from(activity).inflate(R.layout.dialog_export_success, null);
							myDialog.setContentView(view);
							TextView textView = (TextView) view.findViewById(R.id.path);

							// Shows the folder named by userid, the same folder initExport writes.
							String p = activity.getString(R.string.account_dialog_export_path, userid);
							textView.setText(p);

							view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dismissLoadingmyDialog();
								}
							});

							view.findViewById(R.id.look).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									myDialog.dismiss();
									Intent intent = new Intent(activity, LookExportActivity.class);
									intent.putExtra("path", exportTemplatePath);
									activity.startActivity(intent);
								}
							});

						}
					}
				});
			}
		});
	}

	/**
	 * 初始化 导出功能
	 */
	private void initExport(String exportTime) {

		// 从指定目录读出备份文件,进行解析并生成 导出目录文件
		mPath = ResourceManager.YINJINOTE_PATH + File.separator + userid;
		// All paths hang off the user's folder; for userid 42 the page is root/42/index.html and
		// the scripts go to root/42/js.
		exportTemplatePath = mPath + File.separator + "index.html";
		jsPath = mPath + File.separator + "js";

		File file = new File(exportTemplatePath);
		// Nothing is rebuilt unless the page already exists.
		if (file.exists()) {
			String oldHtml = null;
			try {
				// The old page is read before the template copy, because afterwards this path is
				// parsed as the fresh template and the old links are the only source of entries.
				oldHtml = Jsoup.parse(file, "UTF-8", "").toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				CommUtils.copyFolder(new File(ResourceManager.EXPORT_TEMPLATE_PATH + File.separator + "ExportOne")
						, new File(mPath));
				SystemClock.sleep(100);
				CommUtils.copyFolder(new File(ResourceManager.SCRIPT_PATH), new File(jsPath));
			} catch (IOException e) {
				e.printStackTrace();
			}
			Document oldDoc = Jsoup.parse(oldHtml); // 解析HTML字符串返回一个Document实现
			Document newDoc = null;
			try {
				newDoc = Jsoup.parse(new File(exportTemplatePath), "UTF-8", "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Placeholders are found by id, and any that is missing is left untouched below.
			Element user_name = newDoc.getElementById("user_name");
			Element tab = newDoc.getElementById("tab");
			Element diary = newDoc.getElementById("diary");
			Element div_date = newDoc.getElementById("date");
			Element div_time = newDoc.getElementById("time");

			// Each entry is "link text->href", with link text expected as "YYYY/MM/DD hh:mm
			// words".
			ArrayList<String> aList = getAllAhref(oldDoc);

			hm = new TreeMap<String, ArrayList<String>>();

			if (aList != null && aList.size() > 0) {
				for (String time : aList) {
					String year = time.substring(0, 4);
					String month = time.substring(5, 7);
					// For "YYYY/MM/DD hh:mm words->href", year is "YYYY", month is "MM", and the
					// content is "DD hh:mm words->href".
					String content = time.substring(8, time.length()); // 日期->内容
					// Keys "YYYY/MM" sort as strings in the TreeMap, which is chronological for
					// four-digit years and two-digit months.
					if (!hm.containsKey(year + "/" + month)) {
						list = new ArrayList<String>();
					}
					list.add(content);
					hm.put(year + "/" + month, list);
				}
			}
			StringBuilder sb = new StringBuilder();
			StringBuilder sbDiary = new StringBuilder();
			if (hm != null && hm.size() > 0) {
				Set<String> set = hm.keySet();
				for (String s : set) {
					String year = s.split("/")[0];
					String month = s.split("/")[1];
					ArrayList<String> arrayList = hm.get(s);
					sbDiary.append("<ul>\n\t\t<h1>" + year + activity.getString(R.string.account_dialog_export_year) + month + activity.getString(R.string.account_dialog_export_month) + "</h1>");
					// Entries within a month are written in the reverse of their order in the old
					// page.
					Collections.reverse(arrayList);
					for (String day : arrayList) {

						String[] tmp = day.split("->");
						if (tmp.length >= 2) {
							String content = tmp[0];
							String herf = tmp[1];
							// Content "DD hh:mm words" yields date "DD", time "hh:mm" and text
							// "words"; an entry without "->" was skipped just above.
							String date = content.substring(0, 2);
							String time = content.substring(3, 8);
							String text = content.substring(8, content.length()).trim().toString();
							// An entry with no text gets the photo label instead.
							if (text.trim().isEmpty()) {
								text = activity.getString(R.string.account_dialog_export_photo);
							}
							sbDiary.append("<li><div class=\"time\"><p>" + date + "</p><p>" + time + "</p></div><a href=\"" + herf + "\" >" + text
									+ "</a></li>");
						}
					}
					sbDiary.append("</ul>");
					// The first time a year appears, this closes the previous year's list and
					// opens a new heading; sorted keys keep a year's months adjacent.
					if (!sb.toString().contains(year)) {
						if (sb.toString().length() > 0) {
							sb.append("</ul>");
						}
						sb.append("<ul>\n\t\t<h1>" + year + "</h1>");
					}
					// Each month link shows the month and its entry count, with an href built from
					// the same year and month labels as the diary heading.
					sb.append("<li>\n\t\t\t<a href=\"#" + year + activity.getString(R.string.account_dialog_export_year) + month + activity.getString(R.string.account_dialog_export_month) + "\">" + month + activity.getString(R.string.account_dialog_export_month) + "(" + arrayList.size() + ")</a>\n\t\t</li>");
				}
				// Closes the last year's list.
				sb.append("</ul>");
			}
			if (user_name != null) {
				user_name.html(loginname);
			}
			if (tab != null) {
				tab.html(sb.toString());
			}
			if (diary != null) {
				diary.html(sbDiary.toString());
			}
			if (exportTime != null) {
				if (div_date != null) {
					div_date.html(exportTime.split(" ")[0]);
				}
				if (div_time != null) {
					div_time.html(exportTime.split(" ")[1]);
				}
			}
			// The rebuilt document is written back over the same index.html it was parsed from.
			String doc = newDoc.toString();
			try {
				File newfile = file;
				FileOutputStream fop = new FileOutputStream(newfile);
				// get the content in bytes
				byte[] contentInBytes = doc.getBytes();
				fop.write(contentInBytes);
				fop.flush();
				fop.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	// 获取document下所有a标签的文本和href
	private ArrayList<String> getAllAhref(Document oldDoc) {
		// Collects anchors in document order as "text->href"; an anchor with no href gives an
		// empty string after the separator.
		ArrayList<String> arr = new ArrayList<String>();
		Elements links = oldDoc.select("a");
		for (Element a : links) {
			String absHref = a.attr("href");
			arr.add(a.text() + "->" + absHref);
		}
		return arr;
	}

	private void dismissLoadingmyDialog() {
		// Nulling the field after dismissing is what the success callback checks to skip showing
		// results after a cancel.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
			myDialog = null;
		}

	}


}
