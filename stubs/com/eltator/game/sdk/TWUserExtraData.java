// Stand-in for the maker's game SDK, which can't be had here: it only keeps the role data to log it.
package com.eltator.game.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TWUserExtraData {

    private final Map<String, Object> data = new LinkedHashMap<>();

    public void setDataType(int dataType) { data.put("dataType", dataType); }
    public void setEventType(String eventType) { data.put("eventType", eventType); }
    public void setAdditionalParameters(String parameters) { data.put("additionalParameters", parameters); }
    public void setUserID(int userID) { data.put("userID", userID); }
    public void setServerID(String serverID) { data.put("serverID", serverID); }
    public void setServerName(String serverName) { data.put("serverName", serverName); }
    public void setRoleName(String roleName) { data.put("roleName", roleName); }
    public void setRoleLevel(String roleLevel) { data.put("roleLevel", roleLevel); }
    public void setRoleID(String roleID) { data.put("roleID", roleID); }
    public void setMoneyNum(String moneyNum) { data.put("moneyNum", moneyNum); }
    public void setRoleCreateTime(int roleCreateTime) { data.put("roleCreateTime", roleCreateTime); }
    public void setGuildId(String guildId) { data.put("guildId", guildId); }
    public void setGuildName(String guildName) { data.put("guildName", guildName); }
    public void setGuildLevel(String guildLevel) { data.put("guildLevel", guildLevel); }
    public void setGuildLeader(String guildLeader) { data.put("guildLeader", guildLeader); }
    public void setPower(int power) { data.put("power", power); }
    public void setProfessionid(int professionid) { data.put("professionid", professionid); }
    public void setProfession(String profession) { data.put("profession", profession); }
    public void setRoleGender(int roleGender) { data.put("roleGender", roleGender); }
    public void setProfessionroleid(int professionroleid) { data.put("professionroleid", professionroleid); }
    public void setProfessionrolename(String name) { data.put("professionrolename", name); }
    public void setVip(int vip) { data.put("Vip", vip); }
    public void setRoleGradeDesc(String roleGradeDesc) { data.put("roleGradeDesc", roleGradeDesc); }
    public void setRoleGradeUTime(int roleGradeUTime) { data.put("roleGradeUTime", roleGradeUTime); }
    public void setBalance(String balance) { data.put("balance", balance); }
    public void setTotalPayAmount(String totalPayAmount) { data.put("totalPayAmount", totalPayAmount); }
    public void setTotalOnlineTime(int totalOnlineTime) { data.put("totalOnlineTime", totalOnlineTime); }

    @Override
    public String toString() {
        return data.toString();
    }
}
