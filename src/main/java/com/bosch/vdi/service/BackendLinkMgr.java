/*
 * Builds form-encoded POST bodies for each backend endpoint and sends them through one HttpClient,
 * adding the endpoint name to the configured base URL. The base URL, app key and app type are read
 * from Environment once, when the class loads, and are shared by every instance. Most calls parse
 * a non-empty reply into a model class with JsonUtil and return null when the reply is null or
 * empty. The license, download and file-URL calls return the raw reply text instead. A login with
 * ret 0 stores the user id and auth code in Environment, and later update, license and password
 * calls send whatever auth code Environment holds at that moment.
 */
package com.bosch.vdi.service;

import com.bosch.vdi.communication.HttpClient;
import com.bosch.vdi.model.ServerCheckAppUpdateReply;
import com.bosch.vdi.model.ServerCheckSNReply;
import com.bosch.vdi.model.ServerCheckVdiUpdateReply;
import com.bosch.vdi.model.ServerLoginReply;
import com.bosch.vdi.model.ServerPadOtaReply;
import com.bosch.vdi.model.ServerReply;
import com.bosch.vdi.model.VDIAddressInfo;
import com.bosch.vdi.model.VDIInfo;
import com.bosch.vdi.model.VersionInfo;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.JsonUtil;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.log4j.Logger;

public class BackendLinkMgr {
    Logger log = Logger.getLogger(this.getClass());

    /**
     * Endpoint names such as "login" are appended directly to this value, so the configured value
     * must already end with the path separator the server expects.
     */
    private static String url = Environment.getInstance().getKeyValue("website_url");
    private static String appkey = Environment.getInstance().getKeyValue("app_key");
    private static String apptype = Environment.getInstance().getKeyValue("app_type");

    /**
     * One client per manager, reused by every request below and exposed through getHttpClient.
     */
    private HttpClient httpClient = null;

    public BackendLinkMgr() {
        httpClient = new HttpClient();

    }

    /**
     * A form value as the server reads it back: '&', '+', '%' and the like are escaped.
     */
    public static String formValue(String value) {
        // String.valueOf turns a null value into the text "null" instead of throwing. Example:
        // "a&b c" becomes "a%26b+c", so the server splits fields only at the real separators.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback returns the raw value only
            // in a case that does not arise in practice.
            return value;
        }
    }

    /**
     * Entries that lack a region id, brand code or current version are skipped, and isEmpty is
     * called on each of them, so the getters must not return null. An empty list gives "". A
     * single entry R1/B/1.0 gives {'CarSeriesID':'R1', 'Name':'B','Ver':'1.0'}, and checkUpdate
     * places that inside its carbrandverlist array.
     */
    private String formatCarBrandVerList(List<VersionInfo> versions) {
        String brandverinfo="";
        for (VersionInfo version : versions) {
            if (version.getRegion_id().isEmpty() ||
                    version.getBrand_code().isEmpty() ||
                    version.getCurrent_version().isEmpty()) {
                continue;
            }
            brandverinfo += String.format("{'CarSeriesID':'%s', 'Name':'%s','Ver':'%s'},",
                                          version.getRegion_id(), version.getBrand_code(), version.getCurrent_version());
        }
        return brandverinfo;
    }


    /**
     * activate true sends itype=0 and false sends itype=1. The reply text is returned unparsed and
     * may be null.
     */
    public String GetLicenseFileUrl(VDIAddressInfo addr_info, VDIInfo vdi_info, boolean activate) {
        String lang = Environment.getInstance().getLanguage_code();
        int itype = 0;
        if (!activate) {
            itype = 1;
        }
        String postBody = String.format("psn=%s&dsn=%s&appkey=%s&lang=%s&datatype=json&authcode=%s&keyver=%s&itype=%d&softver=%s",
                addr_info.getSn(), vdi_info.getVdi_dsn(), appkey, lang, Environment.getInstance().getAuthCode(), vdi_info.getEncrypt_version(),
                itype, vdi_info.getInfo_sw());

        String bufferData = httpClient.sendPost(url+"updatelicense", postBody);
        return bufferData;
    }

    /**
     * Posts the configured app key and app type to getvdiapp. The caller must handle a null result
     * when the reply is null or empty.
     */
    public ServerCheckAppUpdateReply checkAppUpdate(String platformType) {

        String postBody = String.format("appkey=%s&type=%s", appkey, apptype);

        String bufferData = httpClient.sendPost(url+"getvdiapp", postBody);

        ServerCheckAppUpdateReply reply = null;
        if (bufferData != null && !bufferData.isEmpty()) {
            reply = JsonUtil.fromJson(bufferData, ServerCheckAppUpdateReply.class);
        }
        return reply;
    }


    /**
     * Sends the local version so the server can compare it. The result is null when no reply text
     * came back.
     */
    public ServerPadOtaReply checkPadOta(String local_version) {

        String postBody = String.format("appkey=%s&ver=%s", appkey, local_version);

        String bufferData = httpClient.sendPost(url+"padota", postBody);

        ServerPadOtaReply reply = null;
        if (bufferData != null && !bufferData.isEmpty()) {
            reply = JsonUtil.fromJson(bufferData, ServerPadOtaReply.class);
        }
        return reply;
    }

    /**
     * Pairs the address serial (psn) with the device serial (dsn) from the VDI info.
     */
    public ServerCheckSNReply checkSN(VDIAddressInfo addr_info, VDIInfo vdiInfo) {

        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("psn=%s&dsn=%s&appkey=%s&lang=%s&datatype=json",
                addr_info.getSn(), vdiInfo.getVdi_dsn(), appkey, lang);

        String bufferData = httpClient.sendPost(url+"checksn", postBody);

        ServerCheckSNReply reply = null;
        if (bufferData != null && !bufferData.isEmpty()) {
            reply = JsonUtil.fromJson(bufferData, ServerCheckSNReply.class);
        }
        return reply;
    }

    /**
     * Of all the fields, only the user name is form-encoded. brandverinfo wraps the formatted list
     * in a JSON-style object, so an empty list is sent as {"carbrandverlist":[]}.
     */
    public ServerCheckVdiUpdateReply checkUpdate(VDIAddressInfo addressInfo,
                                                 VDIInfo vdiInfo, List<VersionInfo> carBrandVerNeedUpgrade) {

        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("uid=%s&sn=%s&authcode=%s&osver=%s&appver=%s&fwver=%s&keyver=%s&lang=%s&datatype=json&downloadtype=1&brandverinfo={\"carbrandverlist\":[%s]}",
                formValue(addressInfo.getUser_name()), addressInfo.getSn(), Environment.getInstance().getAuthCode(),
                vdiInfo.getInfo_os(), vdiInfo.getInfo_sw(), vdiInfo.getInfo_fw(),
                vdiInfo.getEncrypt_version(),lang, formatCarBrandVerList(carBrandVerNeedUpgrade));

        String bufferData = httpClient.sendPost(url+"vdicheckupdate", postBody);


        ServerCheckVdiUpdateReply reply = null;
        if (bufferData != null && !bufferData.isEmpty()) {
            reply = JsonUtil.fromJson(bufferData, ServerCheckVdiUpdateReply.class);
        }
        return reply;
    }

    /**
     * The email is encoded so that a '+' in an address such as a+b@x reaches the server as %2B and
     * is not read as a space.
     */
    public ServerReply forgetPwd(String sn, String email) {

        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("psn=%s&email=%s&appkey=%s&lang=%s&datatype=json",
                sn, formValue(email), appkey, lang);

        String bufferData = httpClient.sendPost(url+"resetpwd", postBody);

        ServerReply reply = null;
        if (bufferData != null && !bufferData.isEmpty()) {
            reply = JsonUtil.fromJson(bufferData, ServerReply.class);
        }
        return reply;
    }

    /**
     * Unlike GetLicenseFileUrl, itype is fixed at 0 and the serial comes from the VDI info, not
     * from the address info.
     */
    public String getDemoLicenseUrl(VDIAddressInfo addressInfo, VDIInfo vdiInfo) {

        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("uid=%s&sn=%s&lang=%s&datatype=json&authcode=%s&keyver=%s&itype=0&softver=%s",
                addressInfo.getUser_name(), vdiInfo.getSn(), lang, Environment.getInstance().getAuthCode(),
                vdiInfo.getEncrypt_version(), vdiInfo.getInfo_sw());

        String bufferData = httpClient.sendPost(url+"activate2", postBody);
        return bufferData;
    }

    /**
     * The body ends with "brandverinfo=", and the generated JSON object and the sid list are
     * appended to it. If an IOException occurs, the body is sent with both of these left empty.
     */
    public String getDownloadUrl(VDIAddressInfo addressInfo, VDIInfo vdiInfo, List<VersionInfo> list) {

        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("uid=%s&sn=%s&authcode=%s&osver=%s&appver=%s&fwver=%s&keyver=%s&lang=%s&datatype=json&downloadtype=1&brandverinfo=",
                formValue(addressInfo.getUser_name()), addressInfo.getSn(), Environment.getInstance().getAuthCode(),
                vdiInfo.getInfo_os(), vdiInfo.getInfo_sw(), vdiInfo.getInfo_fw(),
                vdiInfo.getEncrypt_version(),lang);

        StringWriter writer = new StringWriter();
        try {
            // The generator writes into the StringWriter, which is read only after close, once all
            // output has been flushed into it.
            JsonGenerator jGenerator = new ObjectMapper().getJsonFactory().createJsonGenerator(writer);
            jGenerator.writeStartObject();
            jGenerator.writeArrayFieldStart("carbrandverlist");
            String sid = "&sid=";
            // SOFTWARE, FIRMWARE and OSYSTEM entries add only the sid codes 2, 3 and 4. Any other
            // entry goes into the JSON array and adds its brand id. Example: a SOFTWARE entry plus
            // an entry with brand id 17 gives one array object and "&sid=2,17,", which is then
            // trimmed.
            for (VersionInfo st : list) {
                if ("SOFTWARE".equals(st.getBrand_code())) {
                    sid += "2,";
                } else if ("FIRMWARE".equals(st.getBrand_code())) {
                    sid += "3,";
                } else if ("OSYSTEM".equals(st.getBrand_code())) {
                    sid += "4,";
                } else { 
                    jGenerator.writeStartObject();
                    jGenerator.writeStringField("CarSeriesID", st.getRegion_id());
                    jGenerator.writeStringField("Name", st.getBrand_code());
                    jGenerator.writeStringField("Ver", st.getCurrent_version());
                    jGenerator.writeEndObject();
                    sid += st.getBrand_id() + ",";
                } 
            }
            jGenerator.writeEndArray();
            jGenerator.writeEndObject();
            jGenerator.close();
            postBody += writer.toString();
            // Drops the last character, which is the comma after the final sid code.
            postBody += sid.substring(0,sid.length()-1);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        String bufferData = httpClient.sendPost(url+"vdidownfile", postBody);

        return bufferData;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Same endpoint as getSwUrl. Only the classid value differs between the two.
     */
    public String getOsUrl(String sn) {
        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("psn=%s&appkey=%s&lang=%s&datatype=json&classid=203",
                sn, appkey, lang);

        String bufferData = httpClient.sendPost(url+"getdownfile", postBody);
        return bufferData;
    }

    public String getSwUrl(String sn) {
        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("psn=%s&appkey=%s&lang=%s&datatype=json&classid=202",
                sn, appkey, lang);

        String bufferData = httpClient.sendPost(url+"getdownfile", postBody);
        return bufferData;
    }

    /**
     * On ret 0, the unencoded user name and the returned auth code are stored in Environment. A
     * null reply or a non-zero ret leaves Environment unchanged.
     */
    public ServerLoginReply loginServer(String username, String passwd) {

        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("uid=%s&pwd=%s&appkey=%s&lang=%s&datatype=json",
                formValue(username), formValue(passwd), appkey, lang);

        String bufferData = httpClient.sendPost(url+"login", postBody);
        ServerLoginReply reply = null;
        if (bufferData != null && !bufferData.isEmpty()) {
            reply = JsonUtil.fromJson(bufferData, ServerLoginReply.class);
        }

        if (reply != null && reply.getRet() == 0) {// login success
            Environment.getInstance().setUserId(username);
            Environment.getInstance().setAuthCode(reply.getAuthcode());
        }
        return reply;
    }
    
    /**
     * Same as the two-argument login, but it passes the timeout to sendPost, and HttpClient
     * defines its unit.
     */
    public ServerLoginReply loginServer(String username, String passwd, int timeout) {
        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("uid=%s&pwd=%s&appkey=%s&lang=%s&datatype=json",
                formValue(username), formValue(passwd), appkey, lang);

        String bufferData = httpClient.sendPost(url+"login", postBody, timeout);
        ServerLoginReply reply = null;
        
        if (bufferData != null && !bufferData.isEmpty()) {
            reply = JsonUtil.fromJson(bufferData, ServerLoginReply.class);
        }

        if (reply != null && reply.getRet() == 0) {// login success
            Environment.getInstance().setUserId(username);
            Environment.getInstance().setAuthCode(reply.getAuthcode());
        }
        return reply;
    }

    /**
     * Delegates straight to the shared client. The meaning of the returned size, including any
     * failure value, comes from HttpClient.
     */
    public long queryFileSize(String fileUrl) {

        return httpClient.queryFileSize(fileUrl);
    }

    /**
     * plt_info is appended right after datatype=json with no separator, so the caller must supply
     * its own leading "&key=value" pairs. An empty string adds nothing.
     */
    public ServerReply registerSN(VDIAddressInfo addressInfo, VDIInfo vdiInfo,String plt_info) {
        
        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("psn=%s&dsn=%s&appkey=%s&lang=%s&datatype=json%s",
                addressInfo.getSn(), vdiInfo.getVdi_dsn(),appkey, lang,plt_info);
        String bufferData = httpClient.sendPost(url+"register", postBody);

        ServerReply reply = null;
        if (bufferData != null && !bufferData.isEmpty()) {
            reply = JsonUtil.fromJson(bufferData, ServerReply.class);
        }
        return reply;
    }

    /**
     * The uid and both passwords are encoded, because any of them may contain '&' or '+'. The
     * current auth code from Environment is sent with them.
     */
    public ServerReply updatePwd(String uid, String sn, String oldpwd, String newpwd) {

        String lang = Environment.getInstance().getLanguage_code();
        String postBody = String.format("appkey=%s&lang=%s&datatype=json&uid=%s&psn=%s&oldpwd=%s&newpwd=%s&authcode=%s",
                appkey, lang, formValue(uid), sn, formValue(oldpwd), formValue(newpwd), Environment.getInstance().getAuthCode());

        String bufferData = httpClient.sendPost(url+"updatepwd", postBody);

        ServerReply reply = null;
        if (bufferData != null && !bufferData.isEmpty()) {
            reply = JsonUtil.fromJson(bufferData, ServerReply.class);
        }
        return reply;
    }
}
