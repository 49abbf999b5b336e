// Stand-in for the maker's game SDK, which can't be had here: it only keeps the params to log them.
package com.eltator.game.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TWPayParams {

    private final Map<String, Object> params = new LinkedHashMap<>();

    public void setUserId(String userId) { params.put("userId", userId); }
    public void setBuyNum(int buyNum) { params.put("buyNum", buyNum); }
    public void setCoinNum(int coinNum) { params.put("coinNum", coinNum); }
    public void setExtension(String extension) { params.put("extension", extension); }
    public void setPrice(int price) { params.put("price", price); }
    public void setProductId(String productId) { params.put("productId", productId); }
    public void setProductName(String productName) { params.put("productName", productName); }
    public void setProductDesc(String productDesc) { params.put("productDesc", productDesc); }
    public void setRoleId(String roleId) { params.put("roleId", roleId); }
    public void setRoleLevel(int roleLevel) { params.put("roleLevel", roleLevel); }
    public void setRoleName(String roleName) { params.put("roleName", roleName); }
    public void setServerId(String serverId) { params.put("serverId", serverId); }
    public void setServerName(String serverName) { params.put("serverName", serverName); }
    public void setVip(String vip) { params.put("Vip", vip); }

    @Override
    public String toString() {
        return params.toString();
    }
}
