/*
 * Plain nullable bean carried inside AuthBean; nothing in it loads the named class or acts on the
 * two switches.
 */
package cn.com.qj.bff.core.auth;

/**
 * 资源的权限配置: 扩展拦截器类名, 请求前/后是否记日志(1 为记)
 */
public class PermissonList {

    private String customerInterceptor;
    /**
     * Integer rather than int, so null means unset; compare with equals(1) or test for null first,
     * because unboxing null throws a NullPointerException.
     */
    private Integer permissionLogStart;
    private Integer permissionLogEnd;

    public String getCustomerInterceptor() {
        return customerInterceptor;
    }

    public void setCustomerInterceptor(String customerInterceptor) {
        this.customerInterceptor = customerInterceptor;
    }

    public Integer getPermissionLogStart() {
        return permissionLogStart;
    }

    public void setPermissionLogStart(Integer permissionLogStart) {
        this.permissionLogStart = permissionLogStart;
    }

    public Integer getPermissionLogEnd() {
        return permissionLogEnd;
    }

    public void setPermissionLogEnd(Integer permissionLogEnd) {
        this.permissionLogEnd = permissionLogEnd;
    }
}
