/*
 * Keeps a device's local records in one SQLite file: connection history with credentials,
 * per-brand version rows, upgrade download tasks, recover tasks and activation entries. init must
 * be called first, because it opens the file and creates any of the five tables that are missing;
 * until then configureDB is null and every other method would throw. Each public method builds an
 * SQL string, quoting values through sqlText, and hands it to the IDatabase methods for query,
 * insert, update or delete. Credential and contact fields go through DataUtil AES calls with one
 * fixed key. Methods that change rows are synchronized on the instance, and most getters are not.
 * SQL errors are logged and turned into false, null or an empty list.
 */
package com.bosch.vdi.storage;

import com.bosch.vdi.model.ContentItem;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.model.VersionInfo;
import com.bosch.vdi.service.UpgradeDownloadTask;
import com.bosch.vdi.utils.CommonUtil;
import com.bosch.vdi.utils.DataUtil;
import com.bosch.vdi.utils.Environment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public final class LocalStorage {
	/**
	 * Key for every DataUtil.aesEncrypt and aesDecrypt call in this class, so values written here
	 * can be read back only with this same key.
	 */
	private static final String ENCRYPT_KEY = "AES_KEY_PLACEHOLDER";

	Logger log = Logger.getLogger(LocalStorage.class);

	/**
	 * Set only by initConfigureDB and closed by release; every data method dereferences it, so
	 * none may run before init.
	 */
	private IDatabase configureDB = null;

	/**
	 * Creates the table only when it is absent, so an existing file keeps its old schema and a
	 * column added to this text will not reach it. file_size is INTEGER here, which is why
	 * updateRecoverTask writes it with an unquoted %d.
	 */
	private void createRecoverTask() {	
		if (!configureDB.isTableExist("RecoverTask")) {
			configureDB.createTable(
				"CREATE TABLE RecoverTask ("
					+ " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,"
					+ "name TEXT NOT NULL,"
					+ "type TEXT NOT NULL,"
					+ " version TEXT NOT NULL,"
					+ "file_size INTEGER NOT NULL,"
					+ "language TEXT NOT NULL,"
					+" status TEXT NOT NULL,"
					+ "file_url TEXT NOT NULL,"
					+ "file_path TEXT NOT NULL, "
					+ " md5 TEXT NOT NULL"
					+ " )");
		}
	}

	/**
	 * Holds activation entries; updateActivateInfo keeps at most one row for each sn and command
	 * pair by updating instead of inserting when one exists.
	 */
	private void createTableActivate() {
		if (!configureDB.isTableExist("TableActivate")) {
			configureDB.createTable(
				"CREATE TABLE TableActivate ("
					+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " sn TEXT NOT NULL,"
					+ "date TEXT NOT NULL,"
					+ " command TEXT NOT NULL,"
					+ " content TEXT NOT NULL"
					+ ")");
		}
	}

	/**
	 * Unlike RecoverTask, file_size is TEXT here, and every column is NOT NULL, so an inserted
	 * task must carry a value for each field.
	 */
	private void createTableUpgradeTask() {
		if (!configureDB.isTableExist("TableUpgradeTask")) {
			configureDB.createTable(
				"CREATE TABLE TableUpgradeTask ("
					+ " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,"
					+ " type TEXT NOT NULL, "
					+ " brand_id TEXT NOT NULL, "
					+ " version TEXT NOT NULL,"
					+ " date TEXT NOT NULL,"
					+ " file_size TEXT NOT NULL,"
					+ " language TEXT NOT NULL,"
					+ " description TEXT NOT NULL,"
					+ " status TEXT NOT NULL,"
					+ " file_url TEXT NOT NULL, "
					+ " file_path TEXT NOT NULL, "
					+ " md5 TEXT NOT NULL"
					+ " )");
		}
	}

	/**
	 * Every column except activation_status is NOT NULL, so an insert has to supply a value for
	 * each of the others. The contact and workshop columns, like user_name and user_psw, hold AES
	 * text written by the update methods below.
	 */
	private void createTableVdiRecord() {
		if (!configureDB.isTableExist("TableVdiRecord")) {
			configureDB.createTable(
				"CREATE TABLE TableVdiRecord ("
					+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " sn TEXT NOT NULL, "
					+ " user_name TEXT NOT NULL, "
					+ " user_psw TEXT NOT NULL, "
					+ " connect_mode TEXT NOT NULL, "
					+ " last_time TEXT NOT NULL,"
					+ " info_os TEXT NOT NULL,"
					+ " info_fw TEXT NOT NULL,"
					+ " info_sw TEXT NOT NULL,"
					+ " info_hw TEXT NOT NULL,"
					+ "special_type TEXT NOT NULL,"
					+ " instrument_type TEXT NOT NULL,"
					+ " machine_type TEXT NOT NULL,"

					+ " contact_person TEXT NOT NULL,"
					+ " contact_phone TEXT NOT NULL,"
					+ " workshop_name TEXT NOT NULL,"
					+ " workshop_code TEXT NOT NULL,"
					+ " workshop_address TEXT NOT NULL,"
					+ " remark TEXT NOT NULL,"

					+ " encrypt_version TEXT NOT NULL, "
					+ "language TEXT NOT NULL, "
					+ "activation_status INTEGER, "
					+ " vdi_dsn TEXT NOT NULL"
					+ ")");
		}
	}

	/**
	 * The region_id definition is split across two string pieces that join into "region_id TEXT
	 * NOT NULL". Rows are looked up by sn, language and brand_id in the update methods.
	 */
	private void createTableVersion() {
		if (!configureDB.isTableExist("TableVersion")) {
			configureDB.createTable(
				"CREATE TABLE TableVersion ("
					+ " id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "sn TEXT NOT NULL, "
					+ " language TEXT NOT NULL, "
					+ " type TEXT NOT NULL, "
					+ " upgrade_desc TEXT NOT NULL, "
					+ " brand_code TEXT NOT NULL, "
					+ " brand_name TEXT NOT NULL, "
					+ " brand_id TEXT NOT NULL, "
					+ " region_id TEXT "
					+ " NOT NULL, "
					+ " new_version TEXT NOT NULL, "
					+ " current_version TEXT NOT NULL, "
					+ " release_date TEXT NOT NULL, "
					+ " filesize TEXT NOT NULL,"
					+ "brand_icon TEXT NOT NULL"
					+ ")");
			}
	}

	/**
	 * Returns 0 when the file opens and -1 when openDatabase reports anything other than 0. The
	 * tables are created only after a successful open. The folder and file name are joined
	 * directly, so the folder string must already end with a path separator.
	 */
	private int initConfigureDB() {
		int ret = -1;
		configureDB = new DBSqlite();
		if (configureDB.openDatabase(Environment.getInstance().getAppDataFolder() + "configure.sqlite") == 0) {
			createTableVdiRecord();
			createTableVersion();
			createTableUpgradeTask();
			createTableActivate();
			createRecoverTask();
			ret = 0;
		}
		return ret;

	}

	/**
	 * Throws NullPointerException if init never ran, since configureDB is still null.
	 */
	private void releaseConfigureDB() {
		configureDB.closeDatabase();
	}

	/**
	 * Doubles each single quote so that a value can sit inside a '...' SQL literal. For example,
	 * it's becomes it''s. A null input returns null, and String.format then writes the text null,
	 * so the stored literal becomes 'null'.
	 */
	private static String sqlText(Object value) {
		return value == null ? null : value.toString().replace("'", "''");
	}

	/**
	 * Rejects a null or empty sn before building anything. versionInfo must be non-null, because
	 * its getters are called without a check. Returns the insert result, or false when the insert
	 * throws.
	 */
	public synchronized boolean addFullSWRecord(String sn, VersionInfo versionInfo){
		if(sn==null||sn.isEmpty()) return false;
		TableVersion version = new TableVersion();
		version.setSn(sn);
		version.setLanguage(versionInfo.getLanguage());
		version.setType(versionInfo.getType());
		version.setBrand_code(versionInfo.getBrand_code());
		version.setBrand_id(versionInfo.getBrand_id());
		version.setRegion_id(versionInfo.getRegion_id());
		version.setBrand_name(versionInfo.getBrand_name());
		version.setCurrent_version(versionInfo.getCurrent_version());
		version.setNew_version(versionInfo.getNew_version());
		version.setRelease_date(versionInfo.getRelease_date());
		version.setFilesize(versionInfo.getFilesize());
		version.setUpgrade_desc(versionInfo.getUpgrade_desc());
		version.setNew_version(versionInfo.getNew_version());
		version.setBrand_icon(versionInfo.getBrand_icon());
		// Stays false when insertRecord throws, because the exception is caught and only logged.
		boolean result = false;
		try {
			result = configureDB.insertRecord(version, TableVersion.class);
		} catch (SQLException e) {
			log.error("==addFullSWRecord:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Inserts the task as given, with no check for an existing row with the same name and type.
	 * The getters return only the first match, so a duplicate would go unseen.
	 */
	public synchronized boolean addRecoverTask(RecoverTask task) {
		boolean result = false;
		try {
			result = configureDB.insertRecord(task, RecoverTask.class);
		} catch (SQLException e) {
			log.error("==AddRecoverTask:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * 添加数据
	 */
	public synchronized boolean addUpgradeTask(final List<UpgradeDownloadTask> taskList) {
		// Inserts one row per task in list order, and the result holds only the last insert's
		// outcome. An empty list returns false. An SQLException stops the loop, and rows inserted
		// before it stay in the table.
		boolean result = false;
		try {
			for (UpgradeDownloadTask task : taskList) {
				TableUpgradeTask tableUpgradeTask = new TableUpgradeTask();
				tableUpgradeTask.setType(task.getType());
				tableUpgradeTask.setBrand_id(task.getBrand_id());
				tableUpgradeTask.setVersion(task.getVersion());
				tableUpgradeTask.setDate(task.getDate());
				tableUpgradeTask.setStatus(task.getStatus());
				tableUpgradeTask.setFile_size(task.getFile_size());
				tableUpgradeTask.setDescription(task.getDescription());
				tableUpgradeTask.setLanguage(task.getLanguage());
				tableUpgradeTask.setFile_url(task.getFile_url());
				tableUpgradeTask.setFile_path(task.getFile_path());
				tableUpgradeTask.setMd5(task.getMd5());
				result = configureDB.insertRecord(tableUpgradeTask, TableUpgradeTask.class);
			}

		} catch (SQLException e) {
			log.error("==AddUpgradeTask:: " + e.getMessage());
		}
		return result;
	}
	/**
	 * Deletes only the rows for this sn whose brand_code is FULL_SOFTWARE, in every language,
	 * leaving the sn's other version rows.
	 */
	public synchronized boolean deleteFullSWRecord(String sn){
		if(sn==null||sn.isEmpty()) return false;
		try {
		configureDB. deleteRecord(String.format(
            "delete from TableVersion WHERE sn='%s' and brand_code='%s'",
            sqlText(sn),"FULL_SOFTWARE"));
		} catch (SQLException e) {
			log.error("==deleteFullSWRecord:: " + e.getMessage());
		}
		return false;
	}

	/**
	 * 获取历史激活记录
	 * 
	 * @param sn
	 */
	public List<TableActivate> getActivateItems(String sn) {
		// date is a TEXT column, so ORDER BY sorts by the stored string, not by time value. On an
		// SQLException this returns null rather than an empty list, so callers must check for
		// null.
		String sql = String.format("SELECT * FROM TableActivate WHERE sn='%s' ORDER BY date", sqlText(sn));
		List<TableActivate> itemList = null;
		try {
			itemList = configureDB.queryRecords(sql, TableActivate.class);
		} catch (SQLException e) {
			log.error("-getActivateItems:" + e.getMessage());
		}
		return itemList;
	}

	/**
	 * Returns every version row for the sn and language, whether or not an upgrade is pending;
	 * compare getVersionNeedUpgrade, which filters with the same query. On an SQLException the
	 * stack trace is printed and an empty list is returned.
	 */
	public List<VersionInfo> getAllVersions(String sn, String current_language) {
		String sql = String.format("SELECT * FROM TableVersion WHERE sn='%s' and language='%s'", sqlText(sn),
				sqlText(current_language));
		List<TableVersion> localList = new ArrayList<TableVersion>();
		List<VersionInfo> versionList = new ArrayList<VersionInfo>();
		try {
			localList.addAll(configureDB.queryRecords(sql, TableVersion.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Converts each stored row into a VersionInfo, passing the fields in the constructor's
		// positional order, so that order must match the constructor.
		for (TableVersion version : localList) {
			VersionInfo info = new VersionInfo(version.getType(), version.getBrand_name(), version.getBrand_code(),
					version.getBrand_id(), version.getRegion_id(), version.getCurrent_version(),
					version.getNew_version(), version.getFilesize(), version.getUpgrade_desc(),
					version.getRelease_date(), version.getLanguage(), version.getBrand_icon());
			versionList.add(info);
		}
		return versionList;
	}

	/**
	 * 返回历史VDI地址
	 */
	public List<VDIAddressInfo> getHistoryVDIs() {
		// Reads through getVdiRecords, so the list comes out newest last_time first, and it is
		// empty when the query fails.
		List<VDIAddressInfo> lists = new ArrayList<VDIAddressInfo>();
		List<TableVdiRecord> vdiRecords = getVdiRecords();
		for (TableVdiRecord record : vdiRecords) {
			VDIAddressInfo info = new VDIAddressInfo();
			info.setSn(record.getSn());
			// Decrypts only non-empty values; a null or empty user name or password is left unset
			// on the result instead of being passed to aesDecrypt.
			if (record.getUser_name() != null && record.getUser_name().length() > 0) {
				String user_name = DataUtil.aesDecrypt(record.getUser_name(), ENCRYPT_KEY);
				info.setUser_name(user_name);
			}
			if (record.getUser_psw() != null && record.getUser_psw().length() > 0) {
				String user_psw = DataUtil.aesDecrypt(record.getUser_psw(), ENCRYPT_KEY);
				info.setUser_psw(user_psw);
			}
			info.setConnect_mode(record.getConnect_mode());
			info.setLast_time(record.getLast_time());
			info.setActivation_state(record.getActivation_status());
			lists.add(info);
		}
		return lists;
	}

	/**
	 * A name of OSYSTEM is matched by name alone and the type is ignored, so for example the name
	 * OSYSTEM with any type finds the same row; any other name needs both name and type to match.
	 * Returns the first matching row, or null when none match or the query fails.
	 */
	public RecoverTask getRecoverTask(String name, String type) {
		String sql = null;
		if ("OSYSTEM".equals(name)) {
			sql = String.format("SELECT * from RecoverTask WHERE name='%s'", sqlText(name));
		} else {
			sql = String.format("SELECT * from RecoverTask WHERE name='%s' and type='%s'", sqlText(name), sqlText(type));
		}
		RecoverTask task = null;
		if (sql == null) {
			task = null;
		} else {
			try {
				List<RecoverTask> taskList = configureDB.queryRecords(sql, RecoverTask.class);
				if (!taskList.isEmpty()) {
					task = taskList.get(0);
				}
			} catch (SQLException e) {
				log.error("==Get RecoverTask:: " + e.getMessage());
			}
		}
		return task;
	}

	/**
	 * Looks the task up by its stored md5 text and returns the first match, or null when there is
	 * none or the query fails.
	 */
	public RecoverTask getRecoverTaskByMD5(String md5) {
		RecoverTask task = null;
		String sql = String.format("SELECT * from RecoverTask WHERE md5='%s'", sqlText(md5));
		try {
			List<RecoverTask> taskList = configureDB.queryRecords(sql, RecoverTask.class);
			if (!taskList.isEmpty()) {
				task = taskList.get(0);
			}
		} catch (SQLException e) {
			log.error("==Get RecoverTask:: " + e.getMessage());
		}
		return task;
	}

	/**
	 * 获取本地的升级数据
	 */
	public List<UpgradeDownloadTask> getUpgradeDownloadTask() {
		// Reads every upgrade row with no ORDER BY and copies each into a new UpgradeDownloadTask.
		// If the query throws, the list is returned empty.
		List<UpgradeDownloadTask> taskList = new ArrayList<UpgradeDownloadTask>();
		try {
			List<TableUpgradeTask> tasks = configureDB.queryRecords("SELECT * FROM TableUpgradeTask",
					TableUpgradeTask.class);
			for (TableUpgradeTask task : tasks) {
				UpgradeDownloadTask upgradeDownloadTask = new UpgradeDownloadTask();
				upgradeDownloadTask.setType(task.getType());
				upgradeDownloadTask.setBrand_id(task.getBrand_id());
				upgradeDownloadTask.setVersion(task.getVersion());
				upgradeDownloadTask.setDate(task.getDate());
				upgradeDownloadTask.setStatus(task.getStatus());
				upgradeDownloadTask.setFile_size(task.getFile_size());
				upgradeDownloadTask.setDescription(task.getDescription());
				upgradeDownloadTask.setLanguage(task.getLanguage());
				upgradeDownloadTask.setFile_url(task.getFile_url());
				upgradeDownloadTask.setFile_path(task.getFile_path());
				upgradeDownloadTask.setMd5(task.getMd5());
				taskList.add(upgradeDownloadTask);
			}
		} catch (SQLException e) {
			log.error("==UpdateUpgradeTaskState:: " + e.getMessage());
		}
		return taskList;
	}

	/**
	 * Returns only the first row whose md5 matches exactly, copied field by field, or null when
	 * none match or the query fails.
	 */
	public UpgradeDownloadTask getUpgradeFile(String md5) {
		UpgradeDownloadTask upgradeDownloadTask = null;
		String sql = String.format("SELECT * from TableUpgradeTask WHERE md5='%s'", sqlText(md5));
		try {
			List<TableUpgradeTask> taskList = configureDB.queryRecords(sql, TableUpgradeTask.class);
			if (!taskList.isEmpty()) {
				upgradeDownloadTask = new UpgradeDownloadTask();
				upgradeDownloadTask.setType(taskList.get(0).getType());
				upgradeDownloadTask.setBrand_id(taskList.get(0).getBrand_id());
				upgradeDownloadTask.setVersion(taskList.get(0).getVersion());
				upgradeDownloadTask.setDate(taskList.get(0).getDate());
				upgradeDownloadTask.setStatus(taskList.get(0).getStatus());
				upgradeDownloadTask.setFile_size(taskList.get(0).getFile_size());
				upgradeDownloadTask.setDescription(taskList.get(0).getDescription());
				upgradeDownloadTask.setLanguage(taskList.get(0).getLanguage());
				upgradeDownloadTask.setFile_url(taskList.get(0).getFile_url());
				upgradeDownloadTask.setFile_path(taskList.get(0).getFile_path());
				upgradeDownloadTask.setMd5(taskList.get(0).getMd5());
			}
		} catch (SQLException e) {
			log.error("==Get Upgrade Task:: " + e.getMessage());
		}
		return upgradeDownloadTask;
	}

	/**
	 * 获取本地的升级数据
	 */
	public UpgradeDownloadTask getUpgradeTask(String brand_id) {
		// brand_id is compared exactly here, with no LOWER, unlike the TableVersion lookups. Only
		// the first matching row is returned, or null.
		UpgradeDownloadTask upgradeDownloadTask = null;
		String sql = String.format("SELECT * from TableUpgradeTask WHERE brand_id='%s'", sqlText(brand_id));
		try {
			List<TableUpgradeTask> taskList = configureDB.queryRecords(sql, TableUpgradeTask.class);
			if (!taskList.isEmpty()) {
				upgradeDownloadTask = new UpgradeDownloadTask();
				upgradeDownloadTask.setType(taskList.get(0).getType());
				upgradeDownloadTask.setBrand_id(taskList.get(0).getBrand_id());
				upgradeDownloadTask.setVersion(taskList.get(0).getVersion());
				upgradeDownloadTask.setDate(taskList.get(0).getDate());
				upgradeDownloadTask.setStatus(taskList.get(0).getStatus());
				upgradeDownloadTask.setFile_size(taskList.get(0).getFile_size());
				upgradeDownloadTask.setDescription(taskList.get(0).getDescription());
				upgradeDownloadTask.setLanguage(taskList.get(0).getLanguage());
				upgradeDownloadTask.setFile_url(taskList.get(0).getFile_url());
				upgradeDownloadTask.setFile_path(taskList.get(0).getFile_path());
				upgradeDownloadTask.setMd5(taskList.get(0).getMd5());
			}
		} catch (SQLException e) {
			log.error("==Get Upgrade Task:: " + e.getMessage());
		}
		return upgradeDownloadTask;
	}

	/**
	 * 获取一条VDI历史记录
	 *
	 * @param sn
	 * @param vdi
	 * @param vdiInfo
	 */
	public boolean getVDI(String sn, VDIAddressInfo vdi, VDIInfo vdiInfo) {
		// Fills the two caller-owned objects from the first record whose sn equals the argument
		// and returns true. It returns false when either object is null or nothing matches, and a
		// null sn never matches.
		if (vdi == null || vdiInfo == null) return false;
		List<TableVdiRecord> vdiRecords = getVdiRecords();
		for (TableVdiRecord record : vdiRecords) {
			// record.getSn() is called without a null check, so a stored row with a null sn would
			// throw here.
			if (!record.getSn().equals(sn)) continue;
			vdi.setSn(record.getSn());

			// Encrypted fields that are null or empty are skipped, so the matching setter on the
			// caller's object is not called and it keeps whatever value it had.
			if (record.getUser_name() != null && record.getUser_name().length() > 0) {
				String user_name = DataUtil.aesDecrypt(record.getUser_name(), ENCRYPT_KEY);
				vdi.setUser_name(user_name);
			}
			if (record.getUser_psw() != null && record.getUser_psw().length() > 0) {
				String user_psw = DataUtil.aesDecrypt(record.getUser_psw(), ENCRYPT_KEY);
				vdi.setUser_psw(user_psw);
			}

			vdi.setConnect_mode(record.getConnect_mode());
			vdi.setLast_time(record.getLast_time());
			vdi.setActivation_state(record.getActivation_status());

			vdiInfo.setSn(record.getSn());
			vdiInfo.setInfo_fw(record.getInfo_fw());
			vdiInfo.setInfo_os(record.getInfo_os());
			vdiInfo.setInfo_sw(record.getInfo_sw());
			vdiInfo.setInfo_hw(record.getInfo_hw());
			vdiInfo.setSpecial_type(record.getSpecial_type());
			vdiInfo.setInstrument_type(record.getInstrument_type());
			vdiInfo.setMachine_type(record.getMachine_type());

			vdiInfo.setLanguage(record.getLanguage());
			vdiInfo.setEncrypt_version(record.getEncrypt_version());
			vdiInfo.setVdi_dsn(record.getVdi_dsn());
			vdiInfo.setActivation_state(record.getActivation_status());

			// The contact and workshop fields are stored as AES text by updateVDIInfo and
			// updateAbout, so they are decrypted before being handed out.
			if (record.getContact_person() != null && record.getContact_person().length() > 0) {
				String contact_person = DataUtil.aesDecrypt(record.getContact_person(), ENCRYPT_KEY);
				vdiInfo.setContact_person(contact_person);
			}
			if (record.getContact_phone() != null && record.getContact_phone().length() > 0) {
				String contact_phone = DataUtil.aesDecrypt(record.getContact_phone(), ENCRYPT_KEY);
				vdiInfo.setContact_phone(contact_phone);
			}
			if (record.getWorkshop_name() != null && record.getWorkshop_name().length() > 0) {
				String workshop_name = DataUtil.aesDecrypt(record.getWorkshop_name(), ENCRYPT_KEY);
				vdiInfo.setWorkshop_name(workshop_name);
			}
			if (record.getWorkshop_code() != null && record.getWorkshop_code().length() > 0) {
				String workshop_code = DataUtil.aesDecrypt(record.getWorkshop_code(), ENCRYPT_KEY);
				vdiInfo.setWorkshop_code(workshop_code);
			}
			if (record.getWorkshop_address() != null && record.getWorkshop_address().length() > 0) {
				String workshop_address = DataUtil.aesDecrypt(record.getWorkshop_address(), ENCRYPT_KEY);
				vdiInfo.setWorkshop_address(workshop_address);
			}
			// remark is written as plain text by updateAbout and updateVDIInfo, so it is copied
			// without decryption.
			vdiInfo.setRemark(record.getRemark());
			return true;
		}
		return false;
	}

	/**
	 * 获取本地VDI历史记录
	 */
	public List<TableVdiRecord> getVdiRecords() {
		// last_time is TEXT, so "desc" orders by the stored string. If the query throws, the
		// initial empty list is returned.
		List<TableVdiRecord> tableVdiRecordList = new ArrayList<TableVdiRecord>();
		try {
			tableVdiRecordList = configureDB.queryRecords("SELECT * FROM TableVdiRecord order by last_time desc",
					TableVdiRecord.class);
		} catch (SQLException e) {
			log.error("==queryVdiRecords:: " + e.getMessage());
		}
		return tableVdiRecordList;
	}

	/**
	 * Uses the same query as getAllVersions but keeps a row only when CommonUtil.compareVersion
	 * returns a positive number for new_version against current_version. Rows reset by
	 * updateVdiBrandVersionToNull therefore compare their new_version against V0.0.
	 */
	public synchronized List<VersionInfo> getVersionNeedUpgrade(String sn, String current_language) {
		String sql = String.format("SELECT * FROM TableVersion WHERE sn='%s' and language='%s'", sqlText(sn),
				sqlText(current_language));
		List<TableVersion> localList = new ArrayList<TableVersion>();
		List<VersionInfo> versionList = new ArrayList<VersionInfo>();
		try {
		localList.addAll(configureDB.queryRecords(sql,TableVersion.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for (TableVersion version : localList) {
			if (CommonUtil.compareVersion(version.getNew_version(), version.getCurrent_version()) > 0) {
				VersionInfo info = new VersionInfo(version.getType(), version.getBrand_name(), version.getBrand_code(),
						version.getBrand_id(), version.getRegion_id(), version.getCurrent_version(),
						version.getNew_version(), version.getFilesize(), version.getUpgrade_desc(),
						version.getRelease_date(), version.getLanguage(),version.getBrand_icon());
				versionList.add(info);
			}
		}
		return versionList;
	}

	/**
	 * The status code from initConfigureDB is ignored, so a failure to open the file shows up only
	 * when a later query fails.
	 */
	public void init() {
		initConfigureDB();
	}

	/**
	 * Closes the file; calling any data method afterwards depends on how IDatabase behaves once
	 * closed.
	 */
	public void release() {
		releaseConfigureDB();
		log.info("==Release Database File!");
	}

	/**
	 * 删除数据
	 */
	public synchronized boolean removeActivateInfo(String sn, String command) {
		// Deletes the entry that updateActivateInfo keeps for this sn and command pair.
		boolean result = false;
		String sql = String.format("DELETE FROM TableActivate WHERE sn='%s' and command='%s'", sqlText(sn),
				sqlText(command));
		try {
			result = configureDB.deleteRecord(sql);
		} catch (SQLException e) {
			log.error("==updateDownloadInfo:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * 删除数据
	 */
	public synchronized boolean removeAllUpgradeTask(){
		boolean result = false;
		
		// String.format with no arguments returns the text unchanged; this deletes every upgrade
		// task in the table.
		String sql = String.format("DELETE FROM TableUpgradeTask");
		try {
			result = configureDB.deleteRecord(sql);
		} catch (SQLException e) {
			log.error("==RemoveUpgradeTask:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * 删除数据
	 */
	public synchronized boolean removeRecoverTask(String name, String type) {
		// Uses the same OSYSTEM rule as getRecoverTask: that name is deleted by name alone, and
		// any other name needs both name and type.
		boolean result = false;
		String sql = null;
		if ("OSYSTEM".equals(name)) {
			sql = String.format("DELETE FROM RecoverTask WHERE name='%s'", sqlText(name));
		} else {
			sql = String.format("DELETE FROM RecoverTask WHERE name='%s' and type='%s'", sqlText(name), sqlText(type));
		}
		try {
			result = configureDB.deleteRecord(sql);
		} catch (SQLException e) {
			log.error("==RemoveRecoverTask:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * 删除数据
	 */
	public synchronized boolean removeUpgradeTask(String brand_id) {
		// Deletes every upgrade row with this exact brand_id.
		boolean result = false;
		String sql = String.format("DELETE FROM TableUpgradeTask WHERE brand_id='%s'", sqlText(brand_id));
		try {
			result = configureDB.deleteRecord(sql);
		} catch (SQLException e) {
			log.error("==RemoveUpgradeTask:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * vdi must be non-null. This deletes only the TableVdiRecord rows for the sn; removeVdi also
	 * deletes the sn's version rows.
	 */
	public synchronized boolean removeVDIAdressInfo(VDIAddressInfo vdi) {
		boolean result = false;
		String sql = String.format("DELETE FROM TableVdiRecord WHERE sn='%s'", sqlText(vdi.getSn()));
		try {
			result = configureDB.deleteRecord(sql);
		} catch (SQLException e) {
			log.error("==removeVDIAdressInfo:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * remove the vdi's rows from the version and vdi record tables
	 * @param sn
	 */
	public synchronized boolean removeVdi(String sn) {
		// Deletes the version rows first, then the VDI record. The result reflects only the second
		// delete, and an exception in the first delete skips the second.
		boolean result = false;
		try {
			String vdi_version_sql = String.format("delete FROM TableVersion WHERE sn='%s'", sqlText(sn));
			result = configureDB.deleteRecord(vdi_version_sql);

			String vdi_Info_sql = String.format("delete from TableVdiRecord WHERE sn='%s'", sqlText(sn));
			result = configureDB.deleteRecord(vdi_Info_sql);
		} catch (SQLException e) {
			log.error("==updateAbout:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Updates the workshop fields and remark of an existing record, with no insert when the sn has
	 * no row. A null or empty workshop value is stored as an empty string rather than encrypted,
	 * while remark is stored as given.
	 */
	public synchronized boolean updateAbout(String sn, String workshop_name, String workshop_code,
			String workshop_address, String remark) {
		boolean result = false;
		try {

			String workshop_name_encrypt = "";
			if (workshop_name != null && workshop_name.length() > 0) {
				workshop_name_encrypt = DataUtil.aesEncrypt(workshop_name, ENCRYPT_KEY);
			}

			String workshop_code_encrypt = "";
			if (workshop_code != null && workshop_code.length() > 0) {
				workshop_code_encrypt = DataUtil.aesEncrypt(workshop_code, ENCRYPT_KEY);
			}

			String workshop_address_encrypt = "";
			if (workshop_address != null && workshop_address.length() > 0) {
				workshop_address_encrypt = DataUtil.aesEncrypt(workshop_address, ENCRYPT_KEY);
			}

			String sql = String.format(
					"UPDATE TableVdiRecord SET workshop_name='%s',workshop_code='%s',workshop_address='%s',remark='%s' WHERE sn='%s'",
					sqlText(workshop_name_encrypt), sqlText(workshop_code_encrypt), sqlText(workshop_address_encrypt),
					sqlText(remark), sqlText(sn));
			result = configureDB.updateRecord(sql);
		} catch (SQLException e) {
			log.error("==updateAbout:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * 添加数据
	 */
	public synchronized boolean updateActivateInfo(String sn, String command, String content, String date) {
		// Keeps one row per sn and command pair: it inserts when the select finds nothing and
		// otherwise updates content and date. Running inside the instance lock stops two callers
		// on this object from both inserting.
		boolean result = false;
		String sql = String.format("SELECT * FROM TableActivate WHERE sn='%s' and command='%s'", sqlText(sn),
				sqlText(command));
		try {
			List<TableActivate> taskList = configureDB.queryRecords(sql, TableActivate.class);
			if (taskList.isEmpty()) {
				TableActivate task = new TableActivate();
				task.setCommand(command);
				task.setContent(content);
				task.setDate(date);
				task.setSn(sn);
				result = configureDB.insertRecord(task, TableActivate.class);
			} else {
				sql = String.format("UPDATE TableActivate SET content='%s', date='%s' WHERE sn='%s' and command='%s'",
						sqlText(content), sqlText(date), sqlText(sn), sqlText(command));
				result = configureDB.updateRecord(sql);
			}
		} catch (SQLException e) {
			log.error("==updateDownloadInfo:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * 更新 data
	 */
	public synchronized boolean updateBrandVersion(String sn, TableVersion poTableVersion, String flag) {
		// Upserts the version row keyed by sn, language and a case-insensitive brand_id, so an
		// incoming brand_id of Abc matches a stored ABC. With no existing row, the whole object is
		// inserted whatever the flag says.
		boolean result = false;
		if (sn == null || sn.isEmpty() || poTableVersion == null)
			return false;
		String sql = String.format(
				"SELECT * FROM TableVersion WHERE sn='%s' and language='%s' and LOWER(brand_id)=LOWER('%s')", sqlText(sn),
				sqlText(poTableVersion.getLanguage()), sqlText(poTableVersion.getBrand_id()));
		try {
		List<TableVersion> taskList = configureDB.queryRecords(sql,TableVersion.class);
			if (taskList != null && taskList.size() > 0) {
				// The vdi flag records what the device reports, which is current_version only. The
				// web flag records server data: type, new_version, filesize, upgrade_desc and
				// release_date. Any other flag value with an existing row changes nothing and
				// returns false.
				if ("vdi".equals(flag)) {
					sql = String.format(
							"UPDATE TableVersion SET current_version='%s' WHERE LOWER(brand_id)=LOWER('%s') and language='%s' and sn='%s'",
							sqlText(poTableVersion.getCurrent_version()), sqlText(poTableVersion.getBrand_id()),
							sqlText(poTableVersion.getLanguage()), sqlText(sn));
					result = configureDB.updateRecord(sql);
				} else if ("web".equals(flag)) {
					sql = String.format(
							"UPDATE TableVersion SET  type='%s', new_version='%s',filesize='%s',upgrade_desc='%s', release_date='%s'  WHERE LOWER(brand_id)=LOWER('%s') and language='%s' and sn='%s'",
							sqlText(poTableVersion.getType()), sqlText(poTableVersion.getNew_version()),
							sqlText(poTableVersion.getFilesize()), sqlText(poTableVersion.getUpgrade_desc()),
							sqlText(poTableVersion.getRelease_date()), sqlText(poTableVersion.getBrand_id()),
							sqlText(poTableVersion.getLanguage()), sqlText(sn));
					result = configureDB.updateRecord(sql);
				}
			} else {
				result = configureDB.insertRecord(poTableVersion, TableVersion.class);
			}
		} catch (SQLException e) {
			log.error("==updateBrandVersion:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * For the SOFTWARE, OSYSTEM and FIRMWARE brand ids the language is ignored, so every
	 * language's row for that sn and brand is updated. Other brands update only the given
	 * language's row.
	 */
	public synchronized boolean updateCurrentVersion(String sn, String brand_id, String current_version,
			String language) {
		boolean result = false;
		try {
			String sql = null;
			if ("SOFTWARE".equals(brand_id) || "OSYSTEM".equals(brand_id)
					|| "FIRMWARE".equals(brand_id)) {
				sql = String.format(
						"UPDATE TableVersion SET current_version='%s' WHERE LOWER(brand_id)=LOWER('%s') and sn='%s'",
						sqlText(current_version), sqlText(brand_id), sqlText(sn));
				result = configureDB.updateRecord(sql);
			} else {
				sql = String.format(
						"UPDATE TableVersion SET current_version='%s' WHERE LOWER(brand_id)=LOWER('%s') and language='%s' and sn='%s'",
						sqlText(current_version), sqlText(brand_id), sqlText(language), sqlText(sn));
				result = configureDB.updateRecord(sql);
			}
		} catch (SQLException e) {
			log.error("==updateCurrentVersion:: " + e.getMessage());
		}
		return result;
	}
	/**
	 * Sets current_version on the sn's FULL_SOFTWARE rows in every language;
	 * updateVdiLocalVersions calls this whenever it sees a SOFTWARE item.
	 */
	public synchronized boolean updateFullSWRecord(String sn, String current_version){
		if(sn==null||sn.isEmpty()) return false;
		try{
			String sql = String.format(
			"UPDATE TableVersion SET current_version='%s' WHERE sn='%s' and brand_code='%s'",
			sqlText(current_version), sqlText(sn),"FULL_SOFTWARE");
			configureDB.updateRecord(sql);
		} catch (SQLException e) {
			log.error("==updateFullSWRecord:: " + e.getMessage());
		}		
		return false;
	}
	/**
	 * Rewrites every field except name and type, keyed the same way as getRecoverTask: OSYSTEM by
	 * name, everything else by name and type. file_size is written unquoted with %d, so
	 * getFile_size must return an integer type, or String.format throws an unchecked exception
	 * that this method does not catch.
	 */
	public synchronized boolean updateRecoverTask(RecoverTask task) {
		boolean result = false;
		String sql = null;
		if ("OSYSTEM".equals(task.getName())) {
			sql = String.format(
					"UPDATE RecoverTask SET version='%s',file_size=%d,language='%s',file_url='%s',file_path='%s',md5='%s',status='%s' WHERE name='%s' ",
					sqlText(task.getVersion()), task.getFile_size(), sqlText(task.getLanguage()), sqlText(task.getFile_url()),
					sqlText(task.getFile_path()), sqlText(task.getMd5()), sqlText(task.getStatus()), sqlText(task.getName()));
		} else {
			sql = String.format(
					"UPDATE RecoverTask SET version='%s',file_size=%d,language='%s',file_url='%s',file_path='%s',md5='%s',status='%s' WHERE name='%s' and type='%s'",
					sqlText(task.getVersion()), task.getFile_size(), sqlText(task.getLanguage()), sqlText(task.getFile_url()),
					sqlText(task.getFile_path()), sqlText(task.getMd5()), sqlText(task.getStatus()), sqlText(task.getName()),
					sqlText(task.getType()));
		}
		try {
			result = configureDB.updateRecord(sql);
		} catch (SQLException e) {
			log.error("==UpdateRecoverTaskStatus:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Changes only the status column, using the same OSYSTEM-by-name rule as the other recover
	 * task methods.
	 */
	public synchronized boolean updateRecoverTaskStatus(String name, String type, String status) {
		boolean result = false;
		String sql = null;
		if ("OSYSTEM".equals(name)) {
			sql = String.format("UPDATE RecoverTask SET status='%s' WHERE name='%s' ", sqlText(status), sqlText(name));
		} else {
			sql = String.format("UPDATE RecoverTask SET status='%s' WHERE name='%s' and type='%s'", sqlText(status),
					sqlText(name), sqlText(type));
		}
		try {
			result = configureDB.updateRecord(sql);
		} catch (SQLException e) {
			log.error("==UpdateRecoverTaskStatus:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Sets the status on every row with this exact brand_id, not only the first.
	 */
	public synchronized boolean updateUpgradeTaskState(String brand_id, String status) {
		boolean result = false;
		String sql = String.format("UPDATE TableUpgradeTask SET status='%s' WHERE brand_id='%s'", sqlText(status),
				sqlText(brand_id));
		try {
			result = configureDB.updateRecord(sql);
		} catch (SQLException e) {
			log.error("==UpdateUpgradeTaskState:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * 更新 data
	 */
	public synchronized boolean updateVDIAdressInfo(VDIAddressInfo vdiInfo) {
		// Upserts by sn. A new row gets the encrypted user name and password, connect_mode and
		// last_time. An existing row gets the user name, password, last_time and
		// activation_status, while connect_mode is left as stored.
		boolean result = false;
		String sql = String.format("SELECT * FROM TableVdiRecord WHERE sn='%s'", sqlText(vdiInfo.getSn()));
		try {
			List<TableVdiRecord> taskList = configureDB.queryRecords(sql, TableVdiRecord.class);
			if (taskList == null || taskList.size() == 0) {
				TableVdiRecord task = new TableVdiRecord();
				task.setSn(vdiInfo.getSn());

				if (vdiInfo.getUser_name() != null && vdiInfo.getUser_name().length() > 0) {
					task.setUser_name(DataUtil.aesEncrypt(vdiInfo.getUser_name(), ENCRYPT_KEY));
				}
				if (vdiInfo.getUser_psw() != null && vdiInfo.getUser_psw().length() > 0) {
					task.setUser_psw(DataUtil.aesEncrypt(vdiInfo.getUser_psw(), ENCRYPT_KEY));
				}

				task.setConnect_mode(vdiInfo.getConnect_mode());
				task.setLast_time(vdiInfo.getLast_time());
				result = configureDB.insertRecord(task, TableVdiRecord.class);
			} else {

				// A null or empty name or password is not encrypted; a null one passes through
				// sqlText as null and is written as the text 'null'.
				String user_name = vdiInfo.getUser_name();
				if(user_name!=null&&user_name.length()>0){
					user_name = DataUtil.aesEncrypt(vdiInfo.getUser_name(), ENCRYPT_KEY);
				}
				String user_psw = vdiInfo.getUser_psw();
				if(user_psw!=null&&user_psw.length()>0){
					user_psw = DataUtil.aesEncrypt(vdiInfo.getUser_psw(), ENCRYPT_KEY);
				}
				
				sql = String.format(
						"UPDATE TableVdiRecord SET user_name='%s', user_psw='%s', last_time='%s', activation_status='%s' WHERE sn='%s'",
						sqlText(user_name),sqlText(user_psw),
						sqlText(vdiInfo.getLast_time()),vdiInfo.getActivation_state(),sqlText(vdiInfo.getSn()));
				result = configureDB.updateRecord(sql);
			}
		} catch (SQLException e) {
			log.error("==updateVDIAdressInfo:: " + e.getMessage());
		}
		return result;
	}



	/**
	 * 更新 VDI 信息
	 */
	public synchronized boolean updateVDIInfo(VDIInfo vdiInfo) {
		// Only updates an existing row for the sn and never inserts, so a device with no record
		// from updateVDIAdressInfo or updateVDIStatus is left unchanged. Contact and workshop
		// fields are encrypted when non-empty.
		boolean result = false;
		try {
			String contact_person = vdiInfo.getContact_person();
			if(contact_person!=null&&contact_person.length()>0){
				contact_person = DataUtil.aesEncrypt(contact_person, ENCRYPT_KEY);
			}
								
			String contact_phone = vdiInfo.getContact_phone();
			if(contact_phone!=null&&contact_phone.length()>0){
				contact_phone = DataUtil.aesEncrypt(contact_phone, ENCRYPT_KEY);
			}

			String workshop_name = vdiInfo.getWorkshop_name();
			if(workshop_name!=null&&workshop_name.length()>0){
				workshop_name = DataUtil.aesEncrypt(workshop_name, ENCRYPT_KEY);
			}

			String workshop_code = vdiInfo.getWorkshop_code();
			if(workshop_code!=null&&workshop_code.length()>0){
				workshop_code = DataUtil.aesEncrypt(workshop_code, ENCRYPT_KEY);
			}

			String workshop_address = vdiInfo.getWorkshop_address();
			if(workshop_address!=null&&workshop_address.length()>0){
				workshop_address = DataUtil.aesEncrypt(workshop_address, ENCRYPT_KEY);
			}
			String sql = null;
			// special_type is overwritten only when it is non-empty and not 00. For example, a
			// value of 00 takes the else branch, which leaves the stored special_type as it is and
			// updates the other columns.
			if(vdiInfo.getSpecial_type()!=null&&!vdiInfo.getSpecial_type().isEmpty()&&!vdiInfo.getSpecial_type().equals("00")){
			sql = String.format(
										"UPDATE TableVdiRecord SET activation_status=%d,encrypt_version='%s',info_fw='%s',info_os='%s',info_sw='%s',info_hw='%s',special_type='%s',instrument_type='%s',machine_type='%s',language='%s',vdi_dsn='%s',contact_person='%s',contact_phone='%s',workshop_name='%s',workshop_code='%s',workshop_address='%s',remark='%s' WHERE sn='%s'",
									vdiInfo.getActivation_state(), sqlText(vdiInfo.getEncrypt_version()), sqlText(vdiInfo.getInfo_fw()),
									sqlText(vdiInfo.getInfo_os()), sqlText(vdiInfo.getInfo_sw()), sqlText(vdiInfo.getInfo_hw()), sqlText(vdiInfo.getSpecial_type()),
									sqlText(vdiInfo.getInstrument_type()), sqlText(vdiInfo.getMachine_type()), sqlText(vdiInfo.getLanguage()), sqlText(vdiInfo.getVdi_dsn()),
									sqlText(contact_person),sqlText(contact_phone),
									sqlText(workshop_name),sqlText(workshop_code),sqlText(workshop_address),
									sqlText(vdiInfo.getRemark()), sqlText(vdiInfo.getSn()));
			result = configureDB.updateRecord(sql);
		}else{
			sql = String.format(
			"UPDATE TableVdiRecord SET activation_status=%d,encrypt_version='%s',info_fw='%s',info_os='%s',info_sw='%s',info_hw='%s',instrument_type='%s',machine_type='%s',language='%s',vdi_dsn='%s',contact_person='%s',contact_phone='%s',workshop_name='%s',workshop_code='%s',workshop_address='%s',remark='%s' WHERE sn='%s'",
						vdiInfo.getActivation_state(), sqlText(vdiInfo.getEncrypt_version()), sqlText(vdiInfo.getInfo_fw()),
						sqlText(vdiInfo.getInfo_os()), sqlText(vdiInfo.getInfo_sw()), sqlText(vdiInfo.getInfo_hw()), 
						sqlText(vdiInfo.getInstrument_type()), sqlText(vdiInfo.getMachine_type()), sqlText(vdiInfo.getLanguage()), sqlText(vdiInfo.getVdi_dsn()),
						sqlText(contact_person),sqlText(contact_phone),
						sqlText(workshop_name),sqlText(workshop_code),sqlText(workshop_address),
						sqlText(vdiInfo.getRemark()), sqlText(vdiInfo.getSn()));
	result = configureDB.updateRecord(sql);
		}
		} catch (SQLException e) {
			log.error("==updateVDIInfo:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Upserts by sn like updateVDIAdressInfo. A new row also records activation_status, while an
	 * existing row gets only last_time and activation_status, leaving the stored credentials and
	 * connect_mode untouched.
	 */
	public synchronized boolean updateVDIStatus(VDIAddressInfo vdiInfo) {
		boolean result = false;
		String sql = String.format("SELECT * FROM TableVdiRecord WHERE sn='%s'", sqlText(vdiInfo.getSn()));
		try {
			List<TableVdiRecord> taskList = configureDB.queryRecords(sql, TableVdiRecord.class);
			if (taskList == null || taskList.size() == 0) {
				TableVdiRecord task = new TableVdiRecord();
				task.setSn(vdiInfo.getSn());

				if (vdiInfo.getUser_name() != null && vdiInfo.getUser_name().length() > 0) {
					task.setUser_name(DataUtil.aesEncrypt(vdiInfo.getUser_name(), ENCRYPT_KEY));
				}
				if (vdiInfo.getUser_psw() != null && vdiInfo.getUser_psw().length() > 0) {
					task.setUser_psw(DataUtil.aesEncrypt(vdiInfo.getUser_psw(), ENCRYPT_KEY));
				}

				task.setConnect_mode(vdiInfo.getConnect_mode());
				task.setLast_time(vdiInfo.getLast_time());
				task.setActivation_status(vdiInfo.getActivation_state());
				result = configureDB.insertRecord(task, TableVdiRecord.class);
			} else {

				sql = String.format(
						"UPDATE TableVdiRecord SET last_time='%s',activation_status=%d WHERE sn='%s'",sqlText(vdiInfo.getLast_time()),
					vdiInfo.getActivation_state(),sqlText(vdiInfo.getSn()));
				result = configureDB.updateRecord(sql);
			}
		} catch (SQLException e) {
			log.error("==updateVDIAdressInfo:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Marks every version row of the sn and language as V0.0 rather than NULL, because
	 * current_version is NOT NULL. This causes getVersionNeedUpgrade to compare each row's
	 * new_version against V0.0.
	 */
	public synchronized boolean updateVdiBrandVersionToNull(String sn, String language){
		if(sn==null||sn.isEmpty()) return false;
		try{
			String sql = String.format(
			"UPDATE TableVersion SET current_version='V0.0' WHERE sn='%s' and language='%s'",
			sqlText(sn),sqlText(language));
			configureDB.updateRecord(sql);
		} catch (SQLException e) {
			log.error("==updateVdiBrandVersionToNull:: " + e.getMessage());
		}		
		return false;
	}

	/**
	 * Records the versions the device reports, using the vdi flag: existing rows get only
	 * current_version, and missing rows are inserted with the brand fields set here. The nested
	 * synchronized calls re-enter the monitor this thread already holds.
	 */
	public synchronized void updateVdiLocalVersions(String sn, String language, List<ContentItem> localList) {
		if (sn != null && localList != null) {
			for (ContentItem localItem : localList) {
				// A SOFTWARE item also updates the sn's FULL_SOFTWARE rows, keeping them on the
				// same current_version.
				if ("SOFTWARE".equals(localItem.getBrand_id())) {
					updateFullSWRecord(sn, localItem.getCurrent_version());
				}
				TableVersion poTableVersion = new TableVersion();
				poTableVersion.setSn(sn);
				poTableVersion.setLanguage(language);
				poTableVersion.setBrand_code(localItem.getBrand_code());
				poTableVersion.setBrand_id(localItem.getBrand_id());
				poTableVersion.setBrand_name(localItem.getBrand_name());
				poTableVersion.setBrand_icon(localItem.getBrand_icon());
				poTableVersion.setCurrent_version(localItem.getCurrent_version());
				// getRegion_id must be non-null, because isEmpty is called on it directly. An
				// empty region leaves region_id unset on the new row.
				if (!localItem.getRegion_id().isEmpty()) {
					poTableVersion.setRegion_id(localItem.getRegion_id());
				}
				// The type is taken from brand_id. For example, OSYSTEM gives type OSYSTEM, and
				// any brand other than SOFTWARE, OSYSTEM or FIRMWARE gives CONTENT.
				if ("SOFTWARE".equals(localItem.getBrand_id())) {
					poTableVersion.setType("SOFTWARE");
				} else if ("OSYSTEM".equals(localItem.getBrand_id())) {
					poTableVersion.setType("OSYSTEM");
				} else if ("FIRMWARE".equals(localItem.getBrand_id())) {
					poTableVersion.setType("FIRMWARE");
				} else {
					poTableVersion.setType("CONTENT");
				}
				updateBrandVersion(sn, poTableVersion, "vdi");
			}
		}
	}

	/**
	 * Writes special_type unconditionally, including 00, unlike updateVDIInfo, which skips empty
	 * and 00 values.
	 */
	public synchronized boolean updateVdiType(String sn, String special_type) {
		boolean result = false;
		try {
			String sql = String.format("UPDATE TableVdiRecord SET special_type='%s' WHERE sn='%s'", sqlText(special_type),sqlText(sn));
			result = configureDB.updateRecord(sql);
		} catch (SQLException e) {
			log.error("==updateAbout:: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Records server-side version data for each item through updateBrandVersion with the web flag.
	 * Existing rows get type, new version, size, description and date, and missing rows are
	 * inserted with all the fields set here.
	 */
	public synchronized void updateVdiVersionsInfo(String sn, String language, List<VersionInfo> versionList) {
		if (sn == null || sn.isEmpty() || versionList == null)
			return;
		for (VersionInfo item : versionList) {
			TableVersion poTableVersion = new TableVersion();
			poTableVersion.setBrand_code(item.getBrand_code());
			poTableVersion.setBrand_id(item.getBrand_id());
			poTableVersion.setRegion_id(item.getRegion_id());
			poTableVersion.setBrand_name(item.getBrand_name());
			// current_version is NOT NULL, so a missing value is stored as V0.0, the same marker
			// updateVdiBrandVersionToNull uses.
			if (item.getCurrent_version() == null || item.getCurrent_version().length() <= 0) {
				poTableVersion.setCurrent_version("V0.0");
			} else {
				poTableVersion.setCurrent_version(item.getCurrent_version());
			}
			poTableVersion.setNew_version(item.getNew_version());
			poTableVersion.setType(item.getType());
			poTableVersion.setSn(sn);
			// Items without a usable language fall back to the caller's language. For example, an
			// item language of NA with a language argument of en is stored as en, so it matches
			// the sn and language lookups.
			if (item.getLanguage() == null || item.getLanguage().length() <= 0 || item.getLanguage().equals("N/A") ||item.getLanguage().equals("NA")) {
				poTableVersion.setLanguage(language);
			} else {
				poTableVersion.setLanguage(item.getLanguage());
			}
			poTableVersion.setRelease_date(item.getRelease_date());
			poTableVersion.setFilesize(item.getFilesize());
			poTableVersion.setUpgrade_desc(item.getUpgrade_desc());
			poTableVersion.setNew_version(item.getNew_version());
			updateBrandVersion(sn, poTableVersion, "web");
		}
	}

	/**
	 * Clears the server-side fields to empty strings for the sn and language, keeping
	 * current_version. Empty strings are used instead of NULL to satisfy the NOT NULL columns.
	 */
	public synchronized boolean updateVdiVersionsToNull(String sn, String language){
		if(sn==null||sn.isEmpty()) return false;
		try{
			String sql = String.format(
			"UPDATE TableVersion SET new_version='',filesize='', upgrade_desc='', release_date='' WHERE sn='%s' and language='%s'",
			sqlText(sn),sqlText(language));
			configureDB.updateRecord(sql);
		} catch (SQLException e) {
			log.error("==updateVdiVersionsToNull:: " + e.getMessage());
		}		
		return false;
	}
}
