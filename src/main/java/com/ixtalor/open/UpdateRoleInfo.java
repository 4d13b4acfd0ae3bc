/*
 * Mutable holder for a game role: server, identity, levels, currencies, profession, reincarnation
 * level, combat value and a free-form extra field. Every field, even numeric-looking ones such as
 * levels and gold, is a String, so nothing is parsed or range-checked here and unset fields stay
 * null. toString joins all twelve fields into one readable line for logging.
 */
package com.ixtalor.open;

/**
 * 游戏角色信息，由游戏填写后传给 XTApiFactory.setUserPlayInfo
 */
public class UpdateRoleInfo {
    private String serverid;
    private String servername;
    private String roleid;
    private String rolename;
    /**
     * Levels are held as text, so when compared as strings 9 sorts after 10; parse them before any
     * numeric comparison.
     */
    private String rolelevel;
    private String roleviplevel;
    private String rolegold;
    private String rolediamond;
    private String roleprofession;
    private String reincarnationlevel;
    private String combat;
    /**
     * Free-form extra field; this class imposes no format on it.
     */
    private String extend;

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getRoleviplevel() {
        return roleviplevel;
    }

    public void setRoleviplevel(String roleviplevel) {
        this.roleviplevel = roleviplevel;
    }

    public String getRolegold() {
        return rolegold;
    }

    public void setRolegold(String rolegold) {
        this.rolegold = rolegold;
    }

    public String getRolediamond() {
        return rolediamond;
    }

    public void setRolediamond(String rolediamond) {
        this.rolediamond = rolediamond;
    }

    public String getRoleprofession() {
        return roleprofession;
    }

    public void setRoleprofession(String roleprofession) {
        this.roleprofession = roleprofession;
    }

    public String getReincarnationlevel() {
        return reincarnationlevel;
    }

    public void setReincarnationlevel(String reincarnationlevel) {
        this.reincarnationlevel = reincarnationlevel;
    }

    public String getCombat() {
        return combat;
    }

    public void setCombat(String combat) {
        this.combat = combat;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        // String concatenation prints an unset field as the text null rather than failing. For
        // example, a role with only serverid 3 set gives UpdateRoleInfo{serverid=3,
        // servername=null, ...}, and the fields appear in declaration order.
        return "UpdateRoleInfo{serverid=" + serverid + ", servername=" + servername + ", roleid=" + roleid
                + ", rolename=" + rolename + ", rolelevel=" + rolelevel + ", roleviplevel=" + roleviplevel
                + ", rolegold=" + rolegold + ", rolediamond=" + rolediamond + ", roleprofession=" + roleprofession
                + ", reincarnationlevel=" + reincarnationlevel + ", combat=" + combat + ", extend=" + extend + "}";
    }
}
