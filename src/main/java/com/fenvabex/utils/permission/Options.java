package com.fenvabex.utils.permission;

import android.os.Build;

import com.fenvabex.utils.permission.install.InstallRequest;
import com.fenvabex.utils.permission.install.NRequestFactory;
import com.fenvabex.utils.permission.install.ORequestFactory;
import com.fenvabex.utils.permission.overlay.MRequestFactory;
import com.fenvabex.utils.permission.overlay.OverlayRequest;
import com.fenvabex.utils.permission.runtime.PermissionRequest;
import com.fenvabex.utils.permission.runtime.Runtime;

/**
 * <pre>
 *     desc   : 添加权限项提供基础 API ，也提供了 {@link Options#permission(String...) 静态权限}、
 *     {@link Options#install() 安装权限} 和 {@link Options#overlay() 悬浮窗权限} 快捷入口。
 * </pre>
 */

public class Options {

    /**
     * One overlay factory serves every SDK level. It is shared across all Options instances.
     */
    private static final OverlayRequestFactory OVERLAY_REQUEST_FACTORY = new MRequestFactory();
    private static InstallRequestFactory INSTALL_REQUEST_FACTORY;

    static {
        // The install factory is chosen once, at class load. API 26 and above get ORequestFactory;
        // lower levels get NRequestFactory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            INSTALL_REQUEST_FACTORY = new ORequestFactory();
        } else {
            INSTALL_REQUEST_FACTORY = new NRequestFactory();
        }
    }

    public interface OverlayRequestFactory {
        OverlayRequest create(Source source);
    }

    public interface InstallRequestFactory {
        InstallRequest create(Source source);
    }

    private Source mSource;

    /**
     * Package-private, so instances come only from within this package.
     */
    Options(Source source) {
        mSource = source;
    }

    /**
     * 权限申请入口，交由 {@link #runtime()} 处理。
     *
     * @param permissions 申请的权限数组
     * @return 返回 {@link PermissionRequest} 进行权限申请
     */
    @Deprecated
    public PermissionRequest permission(String... permissions) {
        return runtime().permission(permissions);
    }

    /**
     * 权限组申请入口，交由 {@link #runtime()} 处理。
     */
    @Deprecated
    public PermissionRequest permission(String[]... permissions) {
        return runtime().permission(permissions);
    }

    /**
     * 运行时权限申请入口。
     *
     * @return 返回 {@link Runtime} 进行权限申请
     */
    public Runtime runtime() {
        // Builds a fresh Runtime on every call, so permission requests never share state. The
        // deprecated permission() methods go through here as well.
        return new Runtime(mSource);
    }

    /**
     * 安装权限申请入口，按系统版本选择实现。
     *
     * @return 返回 {@link InstallRequest} 进行权限检测
     */
    public InstallRequest install() {
        // Each call creates a new request bound to this Options' source.
        return INSTALL_REQUEST_FACTORY.create(mSource);
    }

    /**
     * 悬浮窗权限申请入口。
     *
     * @return 返回 {@link OverlayRequest} 进行权限检测
     */
    public OverlayRequest overlay() {
        return OVERLAY_REQUEST_FACTORY.create(mSource);
    }
}
