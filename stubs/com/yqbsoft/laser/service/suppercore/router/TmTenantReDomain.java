package com.yqbsoft.laser.service.suppercore.router;

import java.util.Date;

/**
 * 替身: 框架缓存的租户记录, 只含调用到的到期日.
 */
public class TmTenantReDomain {

    private Date tenantEdate;

    public Date getTenantEdate() {
        return tenantEdate;
    }

    public void setTenantEdate(Date tenantEdate) {
        this.tenantEdate = tenantEdate;
    }
}
