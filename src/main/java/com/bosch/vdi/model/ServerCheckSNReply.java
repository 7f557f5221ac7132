/*
 * Adds a board type string to the common ServerReply fields; it stays null until set.
 */
package com.bosch.vdi.model;

/**请求用户名密码信息的应答**/
public class ServerCheckSNReply extends ServerReply {
    private String boardtype;

    public String getBoardtype() {
        return boardtype;
    }

    public void setBoardtype(String boardtype) {
        this.boardtype = boardtype;
    }

}
