/*
 * Chooses the advertising-ID provider for one fetch. selectImpl branches on the access type: app
 * access goes straight to device detection, overseas access gets one fixed provider, and mainland
 * access chooses between a MiitOaidProvider chain and device detection. For mainland access it
 * looks first at the cached source type, then at a bundled JSON asset, and last at whether
 * MiitOaidProvider reports itself available. create is the public entry, while FetchTask calls
 * selectImpl directly with the handler's fetch executor.
 */
package com.wellevia.framework.base.ad;

import android.content.Context;

import com.wellevia.framework.base.ad.adid.OverseaAdIdProvider;
import com.wellevia.framework.base.ad.oaidmanufecture.ManufacturerDetector;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.CoolpadImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.CooseaImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.FreemeImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.HonorImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.HuaweiImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.LeidianImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.LenovoImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.MeizuImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.MiitImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.NubiaImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.OppoImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.Qiku360Impl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.SamsungImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.SdidImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.VendorOaidImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.VivoImpl;
import com.wellevia.framework.base.ad.oaidmanufecture.impl.XiaomiOaidProvider;
import com.wellevia.framework.base.ad.oaidmiit.MiitOaidProvider;
import com.wellevia.framework.base.device.OAIDSourceType;
import com.wellevia.framework.base.utils.CacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class AdvertiseIDImplFactory {
    /**
     * Any other access type, including null (equals on the constant then returns false), reaches
     * the IllegalStateException at the end. So does a mainland call whose cached source is neither
     * MIIT nor MANUFACTURER. The executor is used only when a MiitOaidProvider chain is built.
     */
    static IAdvertiseId selectImpl(Context context, BaseframeworkAccessType accessType,
                                Executor executor) {
        if (BaseframeworkAccessType.APP.equals(accessType)) {
            return createManufacturerId(context);
        } else if (BaseframeworkAccessType.OVERSEA.equals(accessType)) {
            return new OverseaAdIdProvider();
        } else if (BaseframeworkAccessType.MAIN_LAND.equals(accessType)) {
            // A cached source wins over the asset; the asset is read only while that cache is
            // still empty.
            OAIDSourceType oaidSourceType = CacheUtils.getOAIDSource();
            // With no cached source, "useManufacturers" in WelleViaConfig.json decides. A missing
            // file, bad JSON or a missing key all fall to the catch below.
            if (oaidSourceType == null) {
                // 初始的时候，缓存为空，根据 json 配置进行优先使用
                try (InputStream inputStream =
                             context.getAssets().open("WelleViaConfig.json")) {
                    // 创建 ByteArrayOutputStream 用于缓存数据
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int bytesRead;
                    // 每次读取 1024 字节
                    byte[] data = new byte[1024]; 
                    // Copies the whole asset in 1024-byte chunks until read returns -1. A short
                    // read just writes fewer bytes, so a 1500-byte file goes in as 1024 bytes,
                    // then 476.
                    while ((bytesRead = inputStream.read(data)) != -1) {
                        // 将数据写入缓冲区
                        buffer.write(data, 0, bytesRead); 
                    }

                    // Decoding happens only after every byte is buffered, so a multi-byte UTF-8
                    // character split across two chunks still decodes correctly.
                    String json = buffer.toString("UTF-8");
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject jsonObj = jsonObject.getJSONObject("wp_baseframework"); // 获取 wp_baseframework 对象
                    // A value that is neither a boolean nor coercible to one also throws here and
                    // lands in the catch.
                    boolean use = jsonObj.getBoolean("useManufacturers");
                    if (use) {
                        return createManufacturerId(context);
                    } else {
                        // 默认为 MIIT
                        return createMiitId(context, executor);
                    }
                } catch (Exception e) {
                    // 默认创建顺序
                    // 如果 mdidsdk 存在，则走 Miit 优先级的 Advertise ID 创建逻辑，否则走 Manufacturer 优先级的 Advertise ID 创建逻辑
                    // The presence check is MiitOaidProvider.isAvailable(); it was called here
                    // under another name.
                    return MiitOaidProvider.isAvailable()
                            ? createMiitId(context, executor) : createManufacturerId(context);
                }
            } else {
                // 获取Advertise ID源
                if (OAIDSourceType.MIIT == oaidSourceType) {
                    // A cached MIIT source builds the chain directly, without opening the asset.
                    return createMiitId(context, executor);
                } else if (OAIDSourceType.MANUFACTURER == oaidSourceType){
                    return createManufacturerId(context);
                }
            }
        }
        throw new IllegalStateException("Unknown accessType or SDKType");
    }

    /**
     * Runs the same selection, passing the handler singleton's cached thread pool as the executor.
     */
    public static IAdvertiseId create(Context context, BaseframeworkAccessType accessType) {
        return selectImpl(context, accessType, AdvertiseIdHandler.getInstance().getExecutor());
    }

    /**
     * Pairs a new MiitOaidProvider with a device-specific provider and the given executor.
     * createManufacturerId runs on every call, so both providers are built eagerly.
     */
    private static IAdvertiseId createMiitId(Context context, Executor executor) {
        return new ChainedAdvertiseId(new MiitOaidProvider(), createManufacturerId(context), executor);
    }

    /**
     * Checks run top to bottom and the first match wins, so a device that passes two checks gets
     * the earlier provider; reordering branches changes the provider such devices receive. Only
     * one check needs the context. When nothing matches, MiitImpl is returned.
     */
    private static IAdvertiseId createManufacturerId(Context context) {
      
        if (ManufacturerDetector.isMumu()) {
            return SdidImpl.createMumu();
        } else if (ManufacturerDetector.isLeidian()) {
            return new LeidianImpl();
        } else if (ManufacturerDetector.isTencent()) {
            return SdidImpl.createTencent();
        } else if (ManufacturerDetector.isQiku360()) {
            return new Qiku360Impl();
        } else if (ManufacturerDetector.isXiaomi() || ManufacturerDetector.isXiaomiRom()) {
            return new XiaomiOaidProvider();
        } else if (ManufacturerDetector.isMeizu()) {
            return new MeizuImpl();
        } else if (ManufacturerDetector.isNubia()) {
            return new NubiaImpl();
        } else if (ManufacturerDetector.isHuawei() || ManufacturerDetector.isHuaweiRom()
                || ManufacturerDetector.isHuaweiDevice()) {
            return new HuaweiImpl();
        } else if (ManufacturerDetector.isSamsung()) {
            return new SamsungImpl();
        } else if (ManufacturerDetector.isVivo()) {
            return new VivoImpl();
        } else if (ManufacturerDetector.isVendorDevice()) {
            return new VendorOaidImpl();
        } else if (ManufacturerDetector.isHonor()) {
            return new HonorImpl();
        } else if (ManufacturerDetector.isOppo() || ManufacturerDetector.isOppoRom()) {
            return new OppoImpl();
        } else if (ManufacturerDetector.isLenovo() || ManufacturerDetector.isLenovoRom()) {
            return new LenovoImpl();
        } else if (ManufacturerDetector.isCoolpad(context)) {
            return new CoolpadImpl();
        } else if (ManufacturerDetector.isCoosea()) {
            return new CooseaImpl();
        } else if (ManufacturerDetector.isFreeme()) {
            return new FreemeImpl();
        } else {
            return new MiitImpl();
        }
    }
}
