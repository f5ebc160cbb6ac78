package com.telriren;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.telriren.ResultMapper.ResultEntry;
import com.telriren.android.shell.common.HelperJNI;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the collectors and stores each result in a named slot of resultMapper. Later steps and
 * buildPayload read those slots.
 */
public final class ShieldBootstrap
{
  public static ActivityManager activityManager;
  public static ConnectivityManager connectivityManager;
  public static TelephonyManager telephonyManager;
  public static WifiManager wifiManager;
  public static WindowManager windowManager;
  public final Context context;
  public SdkConfig config;
  public final ResultMapper resultMapper = new ResultMapper();
  /**
   * Written only under the instance lock in initState and read without it, so it is volatile for
   * visibility across threads.
   */
  public volatile Set trackedSet;
  public volatile Map trackedMap;

  public ShieldBootstrap(Context context, SdkConfig config)
  {
    this.context = context;
    this.config = config;
    // The collectors read these shared managers; nothing else assigns them.
    activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
  }

  // Hex-decodes the input, then undoes a chained XOR derived from key.
  public static String decode(String encoded, int key)
  {
    try
    {
      // An odd trailing character is dropped. "abc" decodes one byte.
      int len = encoded.length() / 2;
      char[] chars = encoded.toCharArray();
      byte[] buf = new byte[len];
      for (int i = 0; i < len; i++) {
        // indexOf gives -1 for a character outside lowercase hex, so uppercase input produces
        // wrong bytes rather than an error.
        int high = "0123456789abcdef".indexOf(chars[i * 2]) << 4;
        buf[i] = (byte)("0123456789abcdef".indexOf(chars[i * 2 + 1]) | high);
      }
      // Only the low 8 bits of key count. For example, key 0x122 and key 0x22 both give mask 0.
      byte mask = (byte)(key ^ 0x22);
      // Each byte is undone using the already-decoded previous byte, so bytes must be processed
      // strictly left to right. With key 0x22, "5d5d" gives 0x00 and then 0x00 ^ 0x5D ^ 0 = 0x5D.
      byte prev = (byte)(buf[0] ^ 0x5D);
      buf[0] = prev;
      for (int i = 1; i < len; i++) {
        prev = (byte)(prev ^ buf[i] ^ mask);
        buf[i] = prev;
      }
      return new String(buf, "UTF-8");
    }
    catch (Exception e)
    {
      // Empty input makes len 0, and buf[0] then throws, so "" comes back here. Every other
      // failure also yields "" and never an exception.
      return "";
    }
  }

  /**
   * Fills the slots in a fixed order and marks each step on the tracker. The latch is counted down
   * only if every step returns normally. An exception anywhere skips countDown.
   */
  public final void runAllChecks(CountDownLatch latch, String packageName, String appId, ServiceMarker timing, Set installedApps, Map deviceProps, boolean isEmulator)
  {
    // timing must be a TimingTracker, or this throws ClassCastException before any work is done.
    TimingTracker tracker = (TimingTracker)timing;
    // Resets the shared tick so the marks below are timed from the start of this run.
    TimingTracker.startTimes.set(SystemClock.elapsedRealtime());
    tracker.mark(0XA0);

    // When a config flag is off, the slot is not written and keeps whatever value it already held.
    // The file slots below are the only ones cleared explicitly.
    if (config.wifiEnabled) {
      resultMapper.entry104 = resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 104 }, new WifiScanState(context)));
    }
    tracker.mark(170);
    if (config.bluetoothEnabled) {
      resultMapper.entry246 = resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 246 }, new ContextProbe(context)));
    }
    tracker.mark(180);
    resultMapper.entry245 = resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 245 }, new SensorInfo(context)));
    tracker.mark(190);
    resultMapper.entry227 = resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 227 }, new ReflectiveStringSupplier()));
    tracker.mark(200);
    if (config.telephonyEnabled) {
      // mapResults keys its results by position in the id array (0..n-1), not by id. Reordering the
      // ids moves values between slots.
      Map map1 = resultMapper.mapResults(new SuppliedIntArray(new int[] { 20, 21, 22, 23, 24, 25, 27 }, new DeviceIdSupplier2(context, telephonyManager)));
      resultMapper.entry20 = ((ResultEntry)map1.get(Integer.valueOf(0)));
      resultMapper.entry21 = ((ResultEntry)map1.get(Integer.valueOf(1)));
      resultMapper.entry22 = ((ResultEntry)map1.get(Integer.valueOf(2)));
      resultMapper.entry23 = ((ResultEntry)map1.get(Integer.valueOf(3)));
      resultMapper.entry24 = ((ResultEntry)map1.get(Integer.valueOf(4)));
      resultMapper.entry25 = ((ResultEntry)map1.get(Integer.valueOf(5)));
      resultMapper.entry27 = ((ResultEntry)map1.get(Integer.valueOf(6)));
    }
    tracker.mark(210);
    if (config.wifiInfoEnabled) {
      // The ids are not sorted. Position 4 is id 31, so the slot assignments follow array order.
      Map map2 = resultMapper.mapResults(new SuppliedIntArray(new int[] { 28, 30, 32, 33, 31, 36 }, new ConnectedWifiSupplier(context, wifiManager)));
      resultMapper.entry28 = ((ResultEntry)map2.get(Integer.valueOf(0)));
      resultMapper.entry30 = ((ResultEntry)map2.get(Integer.valueOf(1)));
      resultMapper.entry32 = ResultMapper.toIntEntry((ResultEntry)map2.get(Integer.valueOf(2)));
      resultMapper.entry33 = ResultMapper.toIntEntry((ResultEntry)map2.get(Integer.valueOf(3)));
      resultMapper.entry31 = ((ResultEntry)map2.get(Integer.valueOf(4)));
      resultMapper.entry36 = ((ResultEntry)map2.get(Integer.valueOf(5)));
    }
    tracker.mark(220);
    resultMapper.entry134 = resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 134 }, new AppKeySupplier(this.config)));
    tracker.mark(230);
    resultMapper.entry47 = resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 47 }, new ContextDetailSupplier(context)));
    tracker.mark(240);
    Map cfgMap = resultMapper.mapResults(new SuppliedIntArray(new int[] { 65, 64, 66, 239 }, new ConfigValuesSupplier(context)));
    resultMapper.entry65 = ResultMapper.toIntEntry((ResultEntry)cfgMap.get(Integer.valueOf(0)));
    resultMapper.entry64 = ((ResultEntry)cfgMap.get(Integer.valueOf(1)));
    resultMapper.entry66 = ResultMapper.toIntEntry((ResultEntry)cfgMap.get(Integer.valueOf(2)));
    resultMapper.entry239 = ResultMapper.toIntEntry((ResultEntry)cfgMap.get(Integer.valueOf(3)));
    tracker.mark(250);
    resultMapper.entry107 = resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 107 }, new ContentIdProvider(context)));
    tracker.mark(260);

    HelperJNI.callNative(54, new Object[] { this.context, Integer.valueOf(this.config.sdkVersion), new Object[] { packageName, appId, installedApps, deviceProps } });
    tracker.mark(270);
    this.resultMapper.entry53 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 53 }, new ValueSupplier()));
    tracker.mark(280);
    this.resultMapper.entry51 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 51 }, new ContextFlagProvider(this.context)));
    tracker.mark(290);
    this.resultMapper.entry248 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 248 }, new ContextFlagSupplier(this.context, isEmulator)));
    tracker.mark(300);
    this.resultMapper.entry212 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 212 }, new MemoryClassSupplier(this.context)));
    tracker.mark(310);
    this.resultMapper.entry214 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 214 }, new TimeZoneSupplier()));
    tracker.mark(320);
    this.resultMapper.entry34 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 34 }, new SettingsCollector(this.context)));
    tracker.mark(330);
    this.resultMapper.entry220 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 220 }, new EnvironmentInfoSupplier(this.context)));
    tracker.mark(340);
    Map map3 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 37, 38 }, new AudioModeSupplier(this.context)));
    this.resultMapper.entry37 = ((ResultEntry)map3.get(Integer.valueOf(0)));
    this.resultMapper.entry38 = ((ResultEntry)map3.get(Integer.valueOf(1)));
    tracker.mark(350);
    this.resultMapper.entry135 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 135 }, new EmulatorProbe()));
    tracker.mark(360);
    this.resultMapper.entry85 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 85 }, new KeyboardTypeProvider(this.context)));
    tracker.mark(370);
    this.resultMapper.entry126 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 126 }, new NetworkInfoSupplier(this.context, wifiManager, connectivityManager, telephonyManager)));
    tracker.mark(380);
    this.resultMapper.entry149 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 149 }, new PackageVersionProvider(this.context)));
    tracker.mark(390);
    Map map4 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 112, 113 }, new ConfigPairSupplier(this.context, this.config)));
    this.resultMapper.entry112 = ((ResultEntry)map4.get(Integer.valueOf(0)));
    this.resultMapper.entry113 = ((ResultEntry)map4.get(Integer.valueOf(1)));
    tracker.mark(400);

    // Both file slots are nulled when disabled, so a previous run's values do not leak into the
    // payload.
    if (this.config.fileEnabled) {
      Map map5 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 108, 221 }, new FileSupplier(this.context)));
      this.resultMapper.entry108 = ((ResultEntry)map5.get(Integer.valueOf(0)));
      this.resultMapper.entry221 = ((ResultEntry)map5.get(Integer.valueOf(1)));
    }
    else {
      this.resultMapper.entry108 = null;
      this.resultMapper.entry221 = null;
    }
    tracker.mark(410);
    // The same apkEnabled flag also gates entry82 further down.
    if (this.config.apkEnabled) {
      this.resultMapper.entry106 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 106 }, new ApkInfoSupplier(this.context)));
    }

    tracker.mark(420);
    this.resultMapper.entry114 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 114 }, new WifiFieldReader(this.context)));
    tracker.mark(430);
    this.resultMapper.entry84 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 84 }, new DeviceIdSupplier(this.context, this.config)));
    tracker.mark(440);
    Map map6 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 61, 62, 63 }, new SdkVersionSupplier(this.context)));
    this.resultMapper.entry61 = ((ResultEntry)map6.get(Integer.valueOf(0)));
    this.resultMapper.entry62 = ((ResultEntry)map6.get(Integer.valueOf(1)));
    this.resultMapper.entry63 = ResultMapper.toIntEntry((ResultEntry)map6.get(Integer.valueOf(2)));
    tracker.mark(450);
    Map map7 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 72, 73, 74, 237 }, new ProxyAddressSupplier()));
    this.resultMapper.entry72 = ResultMapper.toLongEntry((ResultEntry)map7.get(Integer.valueOf(0)));
    this.resultMapper.entry73 = ((ResultEntry)map7.get(Integer.valueOf(1)));
    this.resultMapper.entry74 = ((ResultEntry)map7.get(Integer.valueOf(2)));
    this.resultMapper.entry237 = ((ResultEntry)map7.get(Integer.valueOf(3)));
    tracker.mark(460);
    this.resultMapper.entry233 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 233 }, new OaidSupplier()));
    tracker.mark(470);
    this.resultMapper.entry39 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 39 }, new DeviceInfoCollector3()));
    tracker.mark(480);
    Map map8 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 40, 41 }, new NetworkPair(this.context, connectivityManager)));
    this.resultMapper.entry40 = ((ResultEntry)map8.get(Integer.valueOf(0)));
    this.resultMapper.entry41 = ((ResultEntry)map8.get(Integer.valueOf(1)));
    tracker.mark(490);
    this.resultMapper.entry145 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 145 }, new SdkInfoProvider(this.context)));
    tracker.mark(500);
    this.resultMapper.entry146 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 146 }, new ProfileCheck(this.context, this.config)));
    tracker.mark(505);

    if (this.config.signatureEnabled) {
      this.resultMapper.entry50 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 50 }, new ProcessList(this.context, activityManager)));
    }
    tracker.mark(510);
    this.resultMapper.entry123 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 123 }, new ServiceRegistry()));
    tracker.mark(520);
    this.resultMapper.entry132 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 132 }, new BatteryInfo()));
    tracker.mark(530);
    this.resultMapper.entry228 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 228 }, new StorageInfo(this.context)));
    tracker.mark(540);
    this.resultMapper.entry229 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 229 }, new KernelInfo()));
    tracker.mark(550);
    tracker.mark(9998);

    if (this.config.mediaEnabled) {
      this.resultMapper.entry49 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 49 }, new MediaInfo(this.context)));
    }
    tracker.mark(560);
    this.resultMapper.entry96 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 96 }, new SpeakerInfo(this.context)));
    tracker.mark(570);
    this.resultMapper.entry46 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 46 }, new BluetoothInfo(this.context)));
    tracker.mark(580);
    Map map9 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 120, 121 }, new AudioDeviceInfo(this.context)));
    this.resultMapper.entry120 = ((ResultEntry)map9.get(Integer.valueOf(0)));
    this.resultMapper.entry121 = ((ResultEntry)map9.get(Integer.valueOf(1)));
    tracker.mark(590);
    this.resultMapper.entry93 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 93 }, new CpuInfo()));
    tracker.mark(600);
    this.resultMapper.entry127 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 127 }, new ThermalInfo(this.context)));
    tracker.mark(610);
    this.resultMapper.entry207 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 207 }, new LocaleInfo(this.context)));
    tracker.mark(620);
    this.resultMapper.entry118 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 118 }, new DisplayInfo()));
    tracker.mark(630);

    if (this.config.apkEnabled) {
      this.resultMapper.entry82 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 82 }, new GpsInfo(this.context)));
    }
    tracker.mark(640);
    this.resultMapper.entry213 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 213 }, new SensorList()));
    tracker.mark(650);

    if (this.config.cameraEnabled) {
      this.resultMapper.entry91 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 91 }, new CameraInfo()));
      this.resultMapper.entry86 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 86 }, new InputInfo()));
      this.resultMapper.entry102 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 102 }, new HardwareInfo()));
      this.resultMapper.entry103 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 103 }, new SensorDump()));
      this.resultMapper.entry101 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 101 }, new BoardInfo()));
    }
    tracker.mark(660);
    this.resultMapper.entry205 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 205 }, new BuildInfo(this.context, this.config)));
    tracker.mark(670);

    String oaidFlag = null;
    // The flag is looked up only for emulator runs. A lookup that fails or returns null passes
    // null to the native call.
    if (isEmulator) {
      try {
        Integer flag = DeviceUtils.getOaidFlag();
        if (flag != null) {
          oaidFlag = String.valueOf(flag);
        }
      } catch (Throwable ignored) {
      }
    }
    HelperJNI.callNative(37, new Object[] { this.context, Integer.valueOf(this.config.sdkVersion), new Object[] { packageName, appId, installedApps, deviceProps, oaidFlag } });
    tracker.mark(680);

    if (this.config.debugMode) {
      this.resultMapper.entry138 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 138 }, new ReportProvider(TaskDispatcher.get())));
    }
    tracker.mark(690);
    this.resultMapper.entry204 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 204 }, new RiskFlagsProvider(this.context, isEmulator)));
    tracker.mark(700);
    // Reached only on normal completion. submitReport catches any exception from this method
    // without counting down.
    latch.countDown();
    tracker.mark(9999);
  }

  /**
   * Collects the first group of slots and hands the second group to a pool thread through
   * submitReport. Both groups write distinct slots of the same resultMapper.
   */
  public final void runExtraChecks(CountDownLatch latch, ServiceMarker timing, Set installedApps, Map deviceProps)
  {
    // Any throwable, checked ones included, propagates to the caller unchanged through
    // sneakyThrow.
    try
    {
      String packageName = this.config.packageName;
      String appId = this.config.appId;
      TimingTracker tracker = (TimingTracker)timing;
      TimingTracker.startTimes.set(SystemClock.elapsedRealtime());
      tracker.mark(0);

      String[] packages = DeviceUtils.PACKAGES;
      // deviceFlag is true only when a probe result exists, this device matches its name rule
      // (DeviceProfile.matchesAny), and it does not match its path rule.
      AppInfoProvider.Info info1 = ScanStateHelper.probe(this.context, this.config);
      boolean deviceFlag = false;
      if (info1 != null) {
        DeviceProfile profile = new DeviceProfile(this.context, this.config.appId, this.config.channel);
        if ((profile.matchesAny(Collections.singletonList(info1.name()))) && (!profile.matchesAny(Collections.singletonList(info1.path()))))
          deviceFlag = true;
      }
      HelperJNI.callNative(89, new Object[] { Boolean.valueOf(deviceFlag) });

      String[] path = ConfigMapProvider.PACKAGES;
      // Both path lists are emptied before native call 44 runs.
      ScanList.PATHS.clear();
      FileHelper.lines.clear();

      HelperJNI.callNative(44, null);
      ConfigMapProvider.enabled = false;
      // enabled is turned off before every registered method is invoked. Null entries in the
      // registry are skipped.
      for (Map.Entry me : (Set<Map.Entry>) ServiceHolder.REGISTRY.registry.entrySet()) {
        ReflectiveInvoker method = (ReflectiveInvoker)me.getValue();
        if (method != null) method.invoke(ReflectiveInvoker.decode("47035d5c", 117), new Object[0]);
      }

      // deviceFlag is passed as the isEmulator argument, so runAllChecks starts here and runs
      // concurrently with the rest of this method.
      submitReport(latch, packageName, appId, timing, installedApps, deviceProps, deviceFlag);
      decode("29606160617667606c7c7c606757516f696c6e6f71396675be207e3b3c5a002e5c172e7d3a086608147b053f5a03244a", 68);

      tracker.mark(10);
      Map map1 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 0, 1 }, new BaseInfoSupplier()));
      this.resultMapper.entry0 = ((ResultEntry)map1.get(Integer.valueOf(0)));
      this.resultMapper.entry1 = ((ResultEntry)map1.get(Integer.valueOf(1)));
      tracker.mark(20);

      this.resultMapper.entry97 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 97 }, new ModuleBundleSupplier(this.context, this.config)));
      tracker.mark(30);

      this.resultMapper.entry71 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 71 }, new ContextInfoSupplier(this.context)));
      tracker.mark(40);

      Map map2 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 3, 83, 128 }, new ConfigStateSupplier(this.context, this.config)));
      this.resultMapper.entry3 = ((ResultEntry)map2.get(Integer.valueOf(0)));
      this.resultMapper.entry83 = ResultMapper.toIntEntry((ResultEntry)map2.get(Integer.valueOf(1)));
      this.resultMapper.entry128 = ((ResultEntry)map2.get(Integer.valueOf(2)));
      tracker.mark(50);

      HelperJNI.callNative(50, new Object[] { this.context, Integer.valueOf(this.config.sdkVersion), new Object[] { packageName, appId, installedApps, deviceProps } });
      tracker.mark(60);

      Map map3 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 110 }, new ApkInfoHolder()));
      this.resultMapper.entry4 = ResultMapper.toIntEntry((ResultEntry)map3.get(Integer.valueOf(0)));
      this.resultMapper.entry5 = ((ResultEntry)map3.get(Integer.valueOf(1)));
      this.resultMapper.entry6 = ((ResultEntry)map3.get(Integer.valueOf(2)));
      this.resultMapper.entry7 = ((ResultEntry)map3.get(Integer.valueOf(3)));
      this.resultMapper.entry8 = ((ResultEntry)map3.get(Integer.valueOf(4)));
      this.resultMapper.entry10 = ((ResultEntry)map3.get(Integer.valueOf(5)));
      this.resultMapper.entry11 = ((ResultEntry)map3.get(Integer.valueOf(6)));
      this.resultMapper.entry12 = ((ResultEntry)map3.get(Integer.valueOf(7)));
      this.resultMapper.entry13 = ((ResultEntry)map3.get(Integer.valueOf(8)));
      this.resultMapper.entry14 = ((ResultEntry)map3.get(Integer.valueOf(9)));
      this.resultMapper.entry110 = ((ResultEntry)map3.get(Integer.valueOf(10)));
      tracker.mark(70);

      Map map4 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 77, 78 }, new SettingsProbe()));
      this.resultMapper.entry77 = ResultMapper.toLongEntry((ResultEntry)map4.get(Integer.valueOf(0)));
      this.resultMapper.entry78 = ResultMapper.toLongEntry((ResultEntry)map4.get(Integer.valueOf(1)));
      tracker.mark(80);

      Map map5 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 68, 69, 222, 247 }, new WindowManagerSupplier(windowManager)));
      this.resultMapper.entry68 = ((ResultEntry)map5.get(Integer.valueOf(0)));
      this.resultMapper.entry69 = ((ResultEntry)map5.get(Integer.valueOf(1)));
      this.resultMapper.entry222 = ((ResultEntry)map5.get(Integer.valueOf(2)));
      this.resultMapper.entry247 = ((ResultEntry)map5.get(Integer.valueOf(3)));
      tracker.mark(90);

      Map map6 = this.resultMapper.mapResults(new SuppliedIntArray(new int[] { 75, 76 }, new ActivityManagerProvider(this.context, activityManager)));
      this.resultMapper.entry75 = ResultMapper.toLongEntry((ResultEntry)map6.get(Integer.valueOf(0)));
      this.resultMapper.entry76 = ResultMapper.toLongEntry((ResultEntry)map6.get(Integer.valueOf(1)));
      tracker.mark(100);

      if (this.config.debugMode) {
        decode("322a2c2960672827242d223339232d", 6);
        TaskDispatcher dispatcher = TaskDispatcher.get();
        try {
          dispatcher.startTime = System.currentTimeMillis();
          dispatcher.tryInit(this.context);
        } catch (Exception ignored) {
        }
      }
      tracker.mark(110);
      this.resultMapper.entry57 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 57 }, new ProcessInfoSupplier(this.context, activityManager)));
      tracker.mark(120);
      this.resultMapper.entry48 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 48 }, new EnvironmentChecker(this.context)));
      tracker.mark(130);
      this.resultMapper.entry60 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 60 }, new DebuggableCheck(this.context)));
      tracker.mark(140);

      // A null or empty salt leaves entry225 unwritten. A salt longer than 256 characters is cut, so
      // 300 characters become the first 256.
      String salt = this.config.sdkSalt;
      if (!TextUtils.isEmpty(salt)) {
        if (salt.length() > 256) salt = salt.substring(0, 256);
        this.resultMapper.entry225 = this.resultMapper.fetchEntry(new SuppliedIntArray(new int[] { 225 }, new ServiceSupplier(salt)));
      }
      tracker.mark(150);
      decode("293f3e3f3e29383f3323233f38080e30363331302e66392ae17f216463055f7103487122655739574b245865114c423b", 27);
      tracker.mark(9997);
    }
    catch (Throwable t)
    {
      // The thrown value is the original throwable. The return type only lets this line be written
      // as a throw.
      throw sneakyThrow(t);
    }
  }

  /**
   * Runs runAllChecks asynchronously. If the pool rejects the task, the failure is swallowed and
   * nothing counts the latch down.
   */
  public final void submitReport(CountDownLatch latch, String packageName, String appId, ServiceMarker timing, Set installedApps, Map deviceProps, boolean isEmulator)
  {
    Runnable task = () -> {
      try {
        runAllChecks(latch, packageName, appId, timing, installedApps, deviceProps, isEmulator);
      } catch (Throwable ex) {
        // Failures are reported and logged but not rethrown, since nothing would catch them on a
        // pool thread.
        ReportCollector.record(LogTags.TASK_ERROR_TAG, ReportCollector.errorToJson(ex));
        ReportLogger.reportError(decode("3e46494a434c5d", 104), ex);
      }
    };
    int timeout = TaskSettings.timeoutMs;
    try { TaskExecutors.INSTANCE.ioExecutor.execute(task); }
    catch (Throwable ex) { }
  }

  /**
   * Synchronized so that concurrent calls do not interleave the two tracked fields.
   */
  public final synchronized void initState()
  {
    int mode = ScanStateHelper.INITIAL_STATE;
    ScanResult result = null;
    // A failing scan leaves both tracked fields null instead of propagating.
    try { result = ScanStateHelper.loadWifiState(this.context, this.config.appId, this.config.packageName); } catch (Throwable ignored) { }
    this.trackedSet = (result != null ? result.set : null);
    this.trackedMap = (result != null ? result.map : null);
    // Only the set is mirrored into resultMapper. The map stays on this object.
    this.resultMapper.excludedIndexes = this.trackedSet;
  }

  /**
   * Applies stored state to the slots and asks native call 12 for the payload. Returns null when
   * native returns null.
   */
  public final byte[] buildPayload(boolean compress, boolean sign, int[] keys)
  {
    byte[] json;
    // Locks on the class, so payload building is serialized across all instances, not just this
    // one.
    synchronized (ShieldBootstrap.class) {
      try {
        // A failure here is reported, and the payload is still built from the slots as they stand.
        SdkStateStore.apply(this.resultMapper, compress, this.config.timestamp);
      } catch (Throwable t) {
        ReportCollector.record(LogTags.ERROR_TAG, ReportCollector.errorToJson(t));
      }
      decode("3b63697051527b7135396a39", 82);
      json = (byte[])HelperJNI.callNative(12, new Object[] { Boolean.valueOf(compress), Boolean.valueOf(sign), keys });
      if (json == null) return null;
      // Flags 11 are NO_PADDING (1) | NO_WRAP (2) | URL_SAFE (8): one line, '-' and '_' in place
      // of '+' and '/', no '='. Compressed output is returned as raw bytes.
      if (!compress) return Base64.encode(json, 11);
    }
    return json;
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased, so it never fails at run time. The throwable is
    // thrown as is, whatever its type.
    throw (T) thrown;
  }
}
