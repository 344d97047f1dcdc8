/*
 * Manages a signed-in user's notebooks: creating, editing, deleting, listing, ordering, covers,
 * moving items between notebooks and password locking. Each operation first resolves the current
 * user and does nothing when there is none or the user id is empty. Writes go to both the generic
 * data table and the notebook table, with the cache and a build broadcast updated alongside.
 * Ordering and the notebook password live in the user's profile through ProfileManager. The
 * asynchronous variants run on AsyncTaskUtils and report through an ICallBack.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.R;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.DbSettingInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;
import com.weldario.mark.model.worker.NotebookWorker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotebookManager {

	/**
	 * Last timestamp handed out by nextNotebookTime; shared by all callers and guarded by that
	 * method's class lock.
	 */
	private static long lastNotebookTime = 0;

	private static synchronized long nextNotebookTime() {
		// Returns a strictly increasing millisecond value. For example, two calls within the same
		// millisecond 1000 yield 1000 and then 1001, so notebook ids created in a quick batch stay
		// unique.
		long now = System.currentTimeMillis();
		if (now <= lastNotebookTime) {
			now = lastNotebookTime + 1;
		}
		lastNotebookTime = now;
		return now;
	}

	/***
	 * @Description 添加笔记本
	 * 
	 */
	public static void addNotebook(NoteBookInfo bookInfo) {

		if (bookInfo == null) {
			CommLog.e("addData datainfo is null");
			return;
		}
		// The same timestamp becomes both the id suffix and the create and edit times. A book made
		// at time 5000 therefore gets bookId and dataId "1010_5000".
		long timecurrent = nextNotebookTime();
		UserInfo userInfo = UserManager.getInstance().getUserInfo();

		if (userInfo != null && !"".equals(userInfo.userid)) {
			bookInfo.bookId = bookInfo.dataId = "1010_" + timecurrent;
			bookInfo.createTime = timecurrent;
			bookInfo.editTime = timecurrent;

			bookInfo.dataCategory = "1010";

			// The data table's content field mirrors the notebook name, so the name is what gets
			// indexed and cached for this row.
			bookInfo.dataContent = bookInfo.bookname;

			// The user's email is added as both sender and recipient only when it is non-empty.
			if (userInfo.email != null && !userInfo.email.equals("")) {
				bookInfo.fromFriendList.add(userInfo.email);
				bookInfo.toFriendList.add(userInfo.email);
			}

			// 插入间接表和实体表
			DbDataInfo dbDataInfo = new DbDataInfo();
			// The DbDataInfo must be filled from the book before getMailPath runs, because the
			// mail path is derived from that filled record.
			bookInfo.initDbDataInfo(dbDataInfo);
			dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);
			CacheManager.extractDbDataInfoToCache(dbDataInfo);

			// The generic data row is replaced first, then the notebook row is updated, then the
			// cover is extracted and a build is broadcast for the new id.
			DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
					.replaceData(dbDataInfo);
			DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid)
					.updateData(bookInfo);

			NotebookWorker.extractCover(dbDataInfo);

			BaseWorker.broadcastBuildData(userInfo.userid, bookInfo.bookId);
		}
	}

	/***
	 * @Description 异步添加笔记本
	 *
	 */
	public static void asyncAddNoteBookBatch(final ArrayList<NoteBookInfo> notebookList, final ICallBack backManager){
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				// An empty list does nothing at all, so the callback never fires. onSuccess is
				// called once, after every notebook has been added in sequence.
				if(!notebookList.isEmpty()){
					for(NoteBookInfo notebookInfo : notebookList){
						addNotebook(notebookInfo);
					}
					backManager.onSuccess();
				}
			}
		});
	}

	/***
	 * @Description 修改笔记本
	 * 
	 */
	public static void updateNotebook(NoteBookInfo info) {
		if (info != null) {
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			if (userInfo != null && !"".equals(userInfo.userid)) {
				// Category, edit time and content are reset on every update, so a caller cannot
				// change the category by editing the info object.
				info.dataCategory = "1010";
				info.editTime = System.currentTimeMillis();
				info.dataContent = info.bookname;
				// 更新间接表和实体表
				DbDataInfo dbDataInfo = new DbDataInfo();
				info.initDbDataInfo(dbDataInfo);
				CacheManager.extractDbDataInfoToCache(dbDataInfo);
				dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);
				DBManager.getDataDAO(CommUtils.getContext(), userInfo.userid)
						.replaceData(dbDataInfo);
				DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid)
						.updateData(info);
				// Uses the delayed broadcast, unlike addNotebook's immediate one, keyed by dataId.
				BaseWorker.broadcastDelayBuildData(userInfo.userid, info.dataId);
			}
		}
	}


	/***
	 * @Description 删除笔记本
	 * 
	 */
	public static void deleteNotebook(String dataId) {

		// 该笔记本不可删除
		if (dataId == null || dataId.equals("1010_1470585600008")) {
			// A null id and the protected id 1010_1470585600008 are both ignored.
			return;
		}

		final ArrayList<String> ids = new ArrayList<String>();
		ids.add(dataId);

		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo != null && !"".equals(userInfo.userid)) {

			// 删除间接表和实体表
			DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid).deleteData(dataId);

			TrashManager.deleteTrashData(ids);

		}
	}

	/***
	 * @Description 获取笔记本列表
	 *
	 */
	public static void asyncGetNotebookListNew(final String ntype, final ICallBack backManager) {
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<NoteBookInfo> result = new ArrayList<NoteBookInfo>();
				// The saved order and the list are read separately on the background thread;
				// getNoteBookList never returns null.
				ArrayList<String> notebookOrder = getNotebookOrder(ntype);
				ArrayList<NoteBookInfo> notebookList = getNoteBookList(ntype);
				//进行数据恢复
				if (notebookList != null && !notebookList.isEmpty()) {
					for (NoteBookInfo noteBookInfo : notebookList) {
						DbDataInfo dbDataInfo = new DbDataInfo();
						noteBookInfo.initDbDataInfo(dbDataInfo);
						// Each notebook is rebuilt from the cache through a temporary DbDataInfo,
						// so cached fields overwrite what the database row held.
						CacheManager.recoveryDataInfo(dbDataInfo);
						noteBookInfo.init(dbDataInfo);
					}
				}
				//排序处理
				if (notebookOrder != null && !notebookOrder.isEmpty()) {
					// Moves notebooks into result in the saved order. With order [b, a] and list
					// [a, b, c], the result is [b, a, c]; ids in the order that match no notebook
					// are skipped. Removing and then breaking at once keeps the for-each iteration
					// from continuing over the changed list.
					for (int i = 0; i < notebookOrder.size(); i++) {
						String notebookid = notebookOrder.get(i);
						for (NoteBookInfo noteBookInfo : notebookList) {
							if (noteBookInfo.dataId.equals(notebookid)) {
								result.add(noteBookInfo);
								notebookList.remove(noteBookInfo);
								break;
							}
						}
					}
				}
				//剩下的放在结果集后面
				result.addAll(notebookList);
				backManager.onSuccess(result);
			}
		});
	}

	/***
	 * @Description 获取笔记本列表
	 * 
	 */
	public static ArrayList<NoteBookInfo> getNoteBookList(String ntype) {
		ArrayList<NoteBookInfo> notebookList = null;
		ArrayList<NoteBookInfo> result = new ArrayList<NoteBookInfo>();
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		// With no signed-in user an empty, non-null list is returned.
		if (userInfo != null && !"".equals(userInfo.userid)) {
			try {
				notebookList = DBManager
						.getNoteBookDAO(CommUtils.getContext(), userInfo.userid)
                        .findDataByType(ntype);

				// Skipped for the "favorite" type; otherwise the default and protected notebooks
				// get special handling below.
				boolean needDelete = !ntype.equals("favorite") && !notebookList.isEmpty();

				if (needDelete) {
					ArrayList<NoteBookInfo> dellist = new ArrayList<NoteBookInfo>();
					for (NoteBookInfo noteBookInfo : notebookList) {
						// A default notebook still carrying the literal name "全部内容" is renamed to
						// the localized unclassified string and saved, so the rename persists.
						if (noteBookInfo.bookId
								.equals("1010_1470585600000")
								&& noteBookInfo.bookname.equals("全部内容")) {
							noteBookInfo.bookname = CommUtils
									.getContext()
									.getResources()
									.getString(R.string.unclassified);
							updateNotebook(noteBookInfo);
						}

						// The protected notebook is collected and removed from the returned list
						// but is left in the database.
						if (noteBookInfo.bookId
								.equals("1010_1470585600008")) {
							dellist.add(noteBookInfo);
						}
					}
					notebookList.removeAll(dellist);
				}
				result.addAll(notebookList);
			} catch (Exception e) {
				// Any failure, including from the renaming update, is sent to analytics together
				// with the user's email, and whatever was gathered before the failure is returned.
				String errorMgs = "getNoteBookListException\n" + userInfo.email;
				MobclickAgent.reportError(CommUtils.getContext(), errorMgs);
			}
		}
		return result;
	}

	/***
	 * @Description 笔记名称是否合法（重复）
	 * 
	 */
	public static Boolean isValidBookName(String bookname) {
		// Returns true only when no notebook with this exact name exists. It also returns false
		// when there is no signed-in user.
		Boolean result = false;
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo != null && !"".equals(userInfo.userid)) {
			NoteBookInfo noteBookInfo = DBManager
					.getNoteBookDAO(CommUtils.getContext(), userInfo.userid)
					.findDataByName(bookname);

			if (noteBookInfo != null) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;

	}

	/***
	 * @Description 获取笔记详情
	 *
	 */
	public static NoteBookInfo getNoteBookInfo(String bookId) {
		NoteBookInfo notebook = null;
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo != null && !"".equals(userInfo.userid)) {
			notebook = DBManager
					.getNoteBookDAO(CommUtils.getContext(), userInfo.userid)
					.findDataById(bookId);
		}
		return notebook;
	}

	/**********************************************************
	 * 主笔记本
	 **********************************************************/

	public static NoteBookInfo getMainNoteBook() {
		NoteBookInfo noteBookInfo = null;
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo != null && !"".equals(userInfo.userid)) {
			noteBookInfo = DBManager
					.getNoteBookDAO(CommUtils.getContext(), userInfo.userid)
					.findMainNoteBook();
			// With no main notebook stored, the default id is created or reset as main (isMain 1)
			// with an empty type.
			if (noteBookInfo == null) {
				noteBookInfo = initDefaultNotebook(
						"1010_1470585600000", 1,
						"");
			}
		}
		return noteBookInfo;
	}

	/***
	 * @Description 设置主笔记本
	 * 
	 */
	public static void setMainNoteBook(String notebookId) {
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
				// An empty or null id is ignored; marking the main notebook is left entirely to
				// the DAO.
				if (userInfo != null && !"".equals(userInfo.userid)
						&& notebookId != null && !notebookId.equals("")) {
					DBManager.getNoteBookDAO(CommUtils.getContext(),
							userInfo.userid).setMainNoteBook(notebookId);
				}
	}

	/***
	 * @Description 初始化或重置默认笔记本
	 * 
	 */
	public static NoteBookInfo initDefaultNotebook(String notebookId,
			int isMain, String ntype) {
		NoteBookInfo noteBookInfo = getNoteBookInfo(notebookId);

		// An existing notebook is kept only if its type equals the requested one. Otherwise it is
		// rebuilt from scratch, discarding its old name, cover and lock state.
		boolean shouldUpdate = noteBookInfo == null
				|| !noteBookInfo.ntype.equals(ntype);

		if (shouldUpdate) {
			noteBookInfo = new NoteBookInfo();
			noteBookInfo.bookname = CommUtils.getContext().getResources()
					.getString(R.string.unclassified);
			noteBookInfo.dataId = notebookId;
			noteBookInfo.bookId = notebookId;
			noteBookInfo.ntype = ntype;
			noteBookInfo.isMain = isMain;

			// 设置默认封面（文件不存在时从assets复制）
			try {
				// The cover folder is created when absent, and the bundled asset is copied only if
				// the target file is missing, so a user-replaced file keeps its content.
				File folerPath = new File(ResourceManager.NOTEBOOK_COVER_PATH);
				if (!folerPath.exists()) {
					folerPath.mkdirs();
				}
				File targetFile = new File(
						ResourceManager.NOTEBOOK_COVER_PATH,
						"cover_default.png");
				if (!targetFile.exists()) {
					InputStream inputStream = CommUtils.getContext().getAssets()
							.open("notebook/cover_default.png");
					FileUtils.saveStreamToFile(inputStream, targetFile);
				}
			} catch (Exception e) {
				// A failed copy is only printed, and the cover path below is assigned even if the
				// file was never written.
				e.printStackTrace();
			}
			FileInfo fileInfo = new FileInfo();
			fileInfo.setFile(ResourceManager.NOTEBOOK_COVER_PATH + File.separator
					+ "cover_default.png");
			noteBookInfo.coverInfo.fileInfo = fileInfo;

			// 入库
			updateNotebook(noteBookInfo);
		}
		return noteBookInfo;
	}

	/***
	 * @Description 更新默认笔记本名称
	 *
	 */
	public static void updateDefaultNotebookName(NoteBookInfo noteBookInfo){
		// Forces the default notebook's name to the literal "未分类" and saves only when it differs,
		// avoiding a needless write and rebuild broadcast.
		boolean isDefaultNotebook = noteBookInfo.bookId.equals("1010_1470585600000");	//是否是默认笔记本
		boolean isNotClassified = !noteBookInfo.bookname.equals("未分类");
		boolean needUpdate = isDefaultNotebook && isNotClassified;
		if(needUpdate){
			noteBookInfo.bookname = "未分类";
			updateNotebook(noteBookInfo);
		}
	}

	/**********************************************************
	 * 笔记本封面
	 **********************************************************/

	/***
	 * @Description 获取所有封面列表
	 * 
	 */
	public static ArrayList<File> getCoverList() {
		ArrayList<File> coverList = new ArrayList<File>();
		File folerPath = new File(ResourceManager.NOTEBOOK_COVER_PATH);
		if (folerPath.exists() && folerPath.isDirectory() && folerPath.canRead()) {
			for (File file : folerPath.listFiles()) {
				// A file is accepted if its name starts with "cover_" or ends with ".jpg" or
				// ".png". For example, "photo.png" is listed even without the prefix.
				if ((file.getName().startsWith("cover_") || file
						.getName().endsWith(".jpg"))
						|| file.getName().endsWith(".png")) {
					coverList.add(file);
				}
			}
		}
		return coverList;
	}

	/***
	 * @Description 所选封面是否可删除
	 * 
	 */
	public static boolean theCoverCouldBeDelete(final String coverName) {
		boolean result = false;
		// An empty name is never deletable.
		if (!coverName.equals("")) {
			try {
				// 判断当前删除的封面文件名是否为默认的
				for (String elem : ResourceManager.NOTEBOOK_COVER_LIST) {
					if (elem != null && elem.equals(coverName)) {
						return result;
					}
				}
				UserInfo userInfo = UserManager.getInstance().getUserInfo();
				if (userInfo != null && !"".equals(userInfo.userid)) {
					ArrayList<NoteBookInfo> notebookList = DBManager
							.getNoteBookDAO(CommUtils.getContext(),
									userInfo.userid).findDataByAll();
					// A cover counts as in use if any notebook's cover file name matches it
					// exactly; without a signed-in user it is treated as undeletable.
					for (NoteBookInfo noteBookInfo : notebookList) {
						// 根据封面文件名判断是否是某个笔记本使用的封面
						if (noteBookInfo.coverInfo.fileInfo != null
								&& noteBookInfo.coverInfo.fileInfo.filename
										.equals(coverName)) {
							return result;
						}
					}
				} else {
					return result;
				}
			} catch (Exception e) {
			}
			result = true;
		}
		return result;
	}

	/***
	 * @Description 更新用户笔记列表
	 * 
	 */
	public static void updateNoteBooks(UserInfo userInfo) {
		// Nothing happens unless a profile row already exists for this user.
		boolean existProfile = DBManager
				.getNewUserDAO(CommUtils.getContext(), userInfo.userid)
				.existProfile();
		try {
			if (existProfile) {
				ProfileInfo profileInfo = ProfileManager
						.getProfile(userInfo.userid);
				ArrayList<NoteBookInfo> noteBookInfos = DBManager
						.getNoteBookDAO(CommUtils.getContext(), userInfo.userid)
						.findDataByAll();
				if (!noteBookInfos.isEmpty()) {
					// Every notebook is serialized into the profile's extData JSON under
					// "notebookInfos", replacing any earlier array while keeping the other keys.
					JSONArray jsonArray = new JSONArray();
					for (NoteBookInfo noteBookInfo : noteBookInfos) {
						JSONObject jsonObject = noteBookInfo.buildJSONObject();
						jsonArray.put(jsonObject);
					}
					JSONObject jsonObject = new JSONObject(
							profileInfo.extData);
					jsonObject.put("notebookInfos", jsonArray);
					profileInfo.extData = jsonObject.toString();
				}
				// Saved even when there are no notebooks, which still refreshes the edit time and
				// triggers a broadcast. Any exception, including unparsable extData, aborts
				// silently.
				ProfileManager.editProfile(profileInfo);
			}
		} catch (Exception e) {
		}
	}


	/***
	 * @Description 更新笔记本排序
	 *
	 */
	public static void asyncUpdateNotebookOrder(final String ntype, final ArrayList<String> bookOrder) {
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				if (bookOrder == null || bookOrder.isEmpty()){
					return;
				}
					ProfileInfo profileInfo;
					try {
						UserInfo userInfo = UserManager.getInstance().getUserInfo();
						profileInfo = ProfileManager.getProfile(userInfo.userid);
						// "favorite" stores the favorites order; every other type shares the
						// single notebook order.
						if (ntype.equals("favorite")) {
							profileInfo.favoritebookOrder = bookOrder;
						} else {
							profileInfo.notebookOrder = bookOrder;
						}
						DbDataInfo dbDataInfo = new DbDataInfo();
						profileInfo.initDbDataInfo(dbDataInfo);
						// Saved through the metadata update path rather than
						// ProfileManager.editProfile.
						DataManager.updateMetaInfo(dbDataInfo);
					} catch (Exception e) {
					}
			}
		});

	}

	/***
	 * @Description 获取笔记本排序
	 * @param ntype 笔记本类型
	 *
	 */
	public static ArrayList<String> getNotebookOrder(String ntype) {
		ArrayList<String> orderList = null;
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		// Returns null when there is no user, and otherwise whatever list the profile holds for
		// the type.
		if (userInfo != null && !userInfo.userid.isEmpty()) {
			ProfileInfo profileInfo = ProfileManager
					.getProfile(userInfo.userid);
			orderList = ntype.equals("favorite")?profileInfo.favoritebookOrder :profileInfo.notebookOrder;
		}
		return orderList;
	}

	/***
	 * @Description 将笔记或收藏移动到指定笔记本
	 *
	 */
	private static void moveDataToNotebook(String dataid, String notebookId){
		DbDataInfo dbDataInfo = DataManager.getDbDataInfoById(dataid);
		// Unknown ids are skipped silently; only the notebook id is changed on the item.
		if(dbDataInfo != null){
			dbDataInfo.notebookId = notebookId;
			DataManager.updateMetaInfo(dbDataInfo);
		}
	}

	/***
	 * @Description 批量移动
	 *
	 */
	public static void asyncMoveDataToNotebookBatch(final ArrayList<String> dataIds, final String notebookId, final ICallBack iCallBack){
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				// A null or empty list reports failure; otherwise success is reported after all
				// moves, whether or not each id was found.
				if (dataIds != null && !dataIds.isEmpty()) {
					for (String dataId : dataIds) {
						moveDataToNotebook(dataId, notebookId);
					}
					iCallBack.onSuccess("操作成功");
				} else {
					iCallBack.onFailed("操作失败");
				}
			}
		});
	}

	/****
	 * 设置加锁笔记本
	 */
	
	/***
	 * @Description 获取加锁状态
	 *
	 */
	public static int getLockStatus(String notebookid){
		NoteBookInfo noteBookInfo = getNoteBookInfo(notebookid);
		// Maps to 1 for a locked notebook and 0 for an unlocked or unknown one.
		return noteBookInfo != null && noteBookInfo.isLocked ? 1 : 0;
	}

	/***
	 * @Description 获取被加密的笔记本
	 *
	 */
	private static ArrayList<NoteBookInfo> getLockedNotebooks(){
		ArrayList<NoteBookInfo> result = null;
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo != null && !"".equals(userInfo.userid)) {
			result = DBManager
					.getNoteBookDAO(CommUtils.getContext(), userInfo.userid)
					.findLockedNotebooks();
		}
		return result;
	}

	/*****
	 * @Description 加锁笔记本
	 *
	 */
	public static Boolean setNoteBookLocked(NoteBookInfo noteBookInfo, Boolean isLock){
		Boolean result = false;
		if(isLock){
			noteBookInfo.isLocked = true;
			// Locking copies the current password into the notebook's seckey, and unlocking clears
			// it.
			noteBookInfo.seckey = getPassword();
		}else{
			noteBookInfo.isLocked = false;
			noteBookInfo.seckey = "";
		}

		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if(userInfo != null && !"".equals(userInfo.userid)){
			// updateNotebook already writes the notebook row; the second updateData call supplies
			// the return code, and any value other than -1 counts as success.
			updateNotebook(noteBookInfo);
			if(DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid)
					.updateData(noteBookInfo) != -1){
				result = true;
			}
		}
		return result;
	}

	/****
	 * @Description 密码是否存在
	 *
	 */
	public static Boolean isPasswordSet(){
		String password = getPassword();
		// Both null and empty count as not set.
		return password == null || password.isEmpty() ? false : true;
	}

	/***
	 * @Description 设置笔记本密码
	 *
	 */
	public static boolean setPassword(final String password){
		boolean result = false;
		if (password != null) {
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			if (userInfo != null && !"".equals(userInfo.userid)) {
				ProfileInfo profile = ProfileManager
						.getProfile(userInfo.userid);
				// The new password is saved in the profile first, and then every locked notebook
				// gets it as its seckey.
				profile.notebookKey = password;
				DbDataInfo dbDataInfo = new DbDataInfo();
				profile.initDbDataInfo(dbDataInfo);
				DataManager.updateMetaInfo(dbDataInfo);

				ArrayList<NoteBookInfo> notebooklist = getLockedNotebooks();
				for(final NoteBookInfo noteBookInfo : notebooklist){
					noteBookInfo.seckey = password;
					// An empty password also unlocks every locked notebook.
					if(password.equals("")){
						noteBookInfo.isLocked = false;
					}
					// Each notebook is saved on its own background task, so this method returns
					// true before those writes finish.
					AsyncTaskUtils.execute(new Runnable() {
						@Override
						public void run() {
							updateNotebook(noteBookInfo);
						}
					});
				}
				result = true;
			}
		}
		return result;
	}

	/***
	 * @Description 获取笔记本密码
	 *
	 */
	public static String getPassword(){
		String result = "";
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if(userInfo != null && !"".equals(userInfo.userid)){
			ProfileInfo profile = ProfileManager
					.getProfile(userInfo.userid);
			// The profile's key takes priority; the "notebookPassword" setting is read only when
			// the profile key is empty, and "" is returned when neither holds a value.
			if(!profile.notebookKey.equals("")){
				result = profile.notebookKey;
			}else{
				DbSettingInfo dbSettingInfo = DBManager.getSettingDAO(CommUtils.getContext(),
						userInfo.userid).findSettingByKey("notebookPassword");
				result = dbSettingInfo == null || dbSettingInfo.value.isEmpty() ? "" : dbSettingInfo.value;
			}
		}
		return  result;
	}

	/***
	 * @Description 验证密码
	 *
	 */
	public static int verifyPassword(String password){
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		int errorNum = 0;
		if(userInfo != null && !"".equals(userInfo.userid)){
			// The stored failure count is read and incremented up front. A correct password resets
			// the count and returns 0; otherwise the incremented value is saved and returned. For
			// example, a stored 2 plus a wrong entry saves and returns 3.
			errorNum = CommUtils.getPreferenceInt("NotebookErrorCount_"+userInfo.userid);
			errorNum++;
			if(password != null && !password.isEmpty()){
				String diskPSW = getPassword();		//获取已设密码
				if(diskPSW != null && diskPSW.equals(password)){
					resetErrorCount(userInfo.userid);
					errorNum = 0;
				}else{
					CommUtils.savePreference("NotebookErrorCount_" + userInfo.userid, errorNum);
				}
			}else{
				CommUtils.savePreference("NotebookErrorCount_"+userInfo.userid, errorNum);
			}
		}
		return errorNum;
	}

	/**
	 * @title 重置笔记本密码输入错误次数
	 *
	 */
	public static void resetErrorCount(String userid){
		// The per-user preference key is "NotebookErrorCount_" followed by the user id.
		CommUtils.savePreference("NotebookErrorCount_"+userid, 0);
	}

	/***
	 * @Description 更新所有笔记本的类型
	 *
	 */
	public static void updateNotebookType(String ntype){
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		NoteBookInfo noteBookInfo;
		if(userInfo != null && !"".equals(userInfo.userid)){
			// Only notebooks currently of type "note" are re-tagged, and only the notebook table
			// is written; no data row, cache entry or broadcast is updated.
			ArrayList<NoteBookInfo> noteBookInfos = DBManager.getNoteBookDAO(CommUtils.getContext(),userInfo.userid).findDataByType("note");
			if(noteBookInfos != null && !noteBookInfos.isEmpty()){
				for(NoteBookInfo info : noteBookInfos){
					noteBookInfo = info;
					noteBookInfo.ntype = ntype;
					DBManager.getNoteBookDAO(CommUtils.getContext(),userInfo.userid).updateData(noteBookInfo);
				}
			}
		}
	}


	public static ArrayList<NoteBookInfo> getNotebookListAll(){
		// Without a user, or on any Throwable from the DAO, an empty list is returned.
		ArrayList<NoteBookInfo> notebookList = new ArrayList<NoteBookInfo>();
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo != null && !"".equals(userInfo.userid)) {
			try {
				notebookList = DBManager.getNoteBookDAO(CommUtils.getContext(), userInfo.userid).findDataByAll();
			} catch (Exception e) {
			} catch (Throwable e) {
			}
		}
		return notebookList;
	}
}
