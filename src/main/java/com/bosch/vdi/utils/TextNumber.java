/*
 * Holds named constants for prompt text ids, each an eight-digit numeric value stored as a String
 * rather than an int. The class has only public static final fields and no methods or mutable
 * state, so code names a prompt by constant and gets its id string back.
 */
package com.bosch.vdi.utils;

/**
 * Numeric ids of the prompt texts.
 */
public class TextNumber {
	/**
	 * Constants are grouped loosely, not in numeric order: app_name and app_copyright are 10000180
	 * and 10000181, well after success at 10000000, so check the whole list before choosing a new
	 * value.
	 */
	public static final String app_name = "10000180";
	public static final String app_copyright = "10000181";
	/**
	 * Every value in the class is distinct, so looking up a constant by id string finds at most
	 * one match; a new constant that reused an existing value would break that.
	 */
	public static final String invalid_username = "10000002";
	public static final String invalid_password = "10000003";
	public static final String user_logged = "10000004";
	public static final String user_logged_unstoppable = "10000005";
	public static final String invalid_request_command = "10000006";
	public static final String file_transfer_error = "10000008";
	public static final String file_transfer_busy = "10000009";
	public static final String file_verification_timeout = "10000010";
	public static final String vdi_read_error = "10000012";
	public static final String vdi_write_error = "10000013";
	public static final String vdi_process_error = "10000014";
	public static final String not_find_vdi = "10000017";
	public static final String software_package = "10000135";
	public static final String os_update_success = "10000136";
	public static final String connect_mode_success = "10000137";
	/**
	 * downloading_file (10000141) is declared before update_license_success (10000140), another
	 * place where declaration order and numeric order differ.
	 */
	public static final String downloading_file = "10000141";
	public static final String update_license_success = "10000140";
	public static final String download_recover_file_success = "10000142";
	public static final String recover_file_not_found = "10000143";
	public static final String self_check_success = "10000148";
	public static final String self_check_failed = "10000149";
	public static final String language_change_success = "10000157";
	public static final String language_not_support = "10000159";
	public static final String sn_activated = "10000095";
	public static final String sn_activate_lock = "10000096";
	public static final String sn_activation_status_error = "10000097";
	public static final String sn_error = "10000098";
	public static final String update_sync_info = "10000170";
	public static final String resource_package = "10000171";
	public static final String unknown_special_type = "10000173";
	public static final String update_format = "10000184";
	public static final String try_again = "10000186";
	public static final String storage_less = "10000183";
	public static final String need_update_client = "10000197";
	public static final String need_update_software = "10000198";
	public static final String signature_error = "10000199";
	public static final String no_appserver_ver = "10000191";
	public static final String no_vci_dsn = "10000192";

	/**
	 * vci_recovering_fw sits in its own group, yet its value 10000225 lies next to the vci_
	 * entries declared near the end, such as vci_upgrade_notice at 10000226.
	 */
	public static final String vci_recovering_fw = "10000225";

	public static final String vdi_reboot_hint = "10000064";
	public static final String vdilink_interrupt_msg = "10000063";
	public static final String unknow_error = "10000001";
	/**
	 * success holds the lowest id, 10000000, and unknow_error is one above it at 10000001.
	 */
	public static final String success = "10000000";
	public static final String connect_vdi_faild = "10000018";
	public static final String user_logged_other = "10000019";
	public static final String vdi_unactivated = "10000083";
	public static final String invalied_license = "10000084";
	public static final String no_available_insall_file = "10000126";
	public static final String vdi_connected_by_other = "10000127";
	public static final String license_download_error = "10000128";
	public static final String connect_mode_get_failed = "10000139";
	public static final String connect_mode_failed = "10000138";
	/**
	 * opreation_process and opreation_failed are 10000023 and 10000231, so names that share a
	 * prefix do not mean neighbouring ids.
	 */
	public static final String opreation_process = "10000023";
	public static final String opreation_failed = "10000231";
	public static final String invalid_parameter = "10000015";
	public static final String login_timeout = "10000016";
	public static final String update_license_file = "10000062";
	public static final String file_not_exists = "10000024";
	public static final String file_verification_faild = "10000011";

	/**
	 * Being constant Strings, these fields can serve as case labels in a switch over a String, and
	 * classes that use them take in the value when they are built, so changing a value here means
	 * rebuilding them.
	 */
	public static final String self_check_exception = "10000147";
	public static final String install_software = "10000021";
	public static final String error_software_upgrade_failed = "10000059";
	public static final String error_reject_request_for_upgrading = "10000060";
	public static final String error_database_access = "10000057";
	public static final String error_invalid_upgrade_file = "10000056";
	public static final String error_extract_file_failed = "10000055";
	public static final String error_network_accept_failed = "10000053";
	public static final String error_upgrade_info_failed = "10000054";
	public static final String prompt_message = "10000022";
	public static final String file_transfer = "10000020";
	public static final String unconnected_vdi = "10000026";
	/**
	 * Match an id received at run time with equals rather than ==, since a string built at run
	 * time is a different object from the constant.
	 */
	public static final String ok_s = "10000043";
	public static final String close_s = "10000042";
	public static final String download_task_failed = "10000044";
	public static final String server_no_respond = "10000045";
	public static final String download_exception = "10000185";

	public static final String get_sn_failed = "10000204";
	public static final String not_installed_learning_app = "10000205";
	public static final String vci_monthly_update_hint = "10000207";

	public static final String get_user_info_failed = "10000206";
	public static final String system_package = "10000209";
	public static final String app_upgrade_promoto = "10000106";
	public static final String app_download_succeed_promoto = "10000107";
	public static final String app_download_error_promoto = "10000108";
	public static final String app_download_cancel_promoto = "10000109";
	public static final String file_record_not_exists = "10000025";
	public static final String file_extract = "10000048";
	public static final String firmware_package = "10000210";
	public static final String install_fireware = "10000049";
	public static final String install_failed = "10000213";
	public static final String activate_success = "10000145";
	public static final String error_system_busy = "10000052";
	public static final String error_logged_state_expired = "10000051";
	public static final String need_to_update_os = "10000216";
	public static final String install_success = "10000193";
	public static final String installing = "10000190";
	public static final String upgrade_success = "10000050";
	public static final String vci_bind_success = "10000215";
	public static final String error_firmware_upgrade_failed = "10000058";
	/**
	 * insufficient_storage (10000007) and storage_less (10000183) are separate constants with
	 * different ids, so a check against one will not match the other.
	 */
	public static final String insufficient_storage = "10000007";
	public static final String vci_upgrade_notice = "10000226";
	public static final String vci_diag_damage = "10000233";
	public static final String vci_bind_by_other = "10000227";

	/**
	 * not_installed_ecat_app (10000232) is declared last, though the highest value in the class is
	 * vci_diag_damage at 10000233.
	 */
	public static final String not_installed_ecat_app = "10000232";
}
