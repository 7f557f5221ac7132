/*
 * A request asking a device to install new firmware, carrying an is_last flag, a language and the
 * list of upgrade files. The serial number goes to VdiRequest. is_last defaults to false, while
 * language and file_list stay null until set.
 */
package com.bosch.vdi.model;

import java.util.List;

/**请求安装启动新固件**/
public class VdiInstallRequest extends VdiRequest {
    // 如果固件升级成功，安装启动新固件，如果按其他原因按钮自动变灰
    private boolean is_last;
    private String language;
    private List<VdiUpgradeFile> file_list;

    public VdiInstallRequest(String sn) {
        super(sn);
    }

    public List<VdiUpgradeFile> getFile_list() {
        return file_list;
    }

    public boolean getIs_last() {
        return is_last;
    }

    public String getLanguage() {
        return language;
    }

    public void setFile_list(List<VdiUpgradeFile> file_list) {
        this.file_list = file_list;
    }

    public void setIs_last(boolean is_last) {
        this.is_last = is_last;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
