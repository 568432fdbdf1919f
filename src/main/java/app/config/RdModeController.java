/*
 * Turns a sequence of 0 and 1 inputs into hidden configuration commands for the RD service client.
 * During construction, loadConfig reads pattern arrays, base URLs and host names from the security
 * status that DallaVanConfigLoader reports. If that status has an error code other than "0",
 * loadConfig clears the stored configuration and loads no patterns. Each call to inputZero or
 * inputOne writes one digit into patternValue at patternIndex and then compares the buffer with
 * every known pattern in a fixed order, and only the first equal pattern runs its handler. A
 * handler either switches the environment in DeviceSettings (base URL, environment suffix, host
 * name, certificate asset, sandbox flag) or flips a flag or FFD level, and then it resets the
 * buffer and shows a toast.
 */
package app.config;

import android.app.Activity;
import android.widget.Toast;

import app.callback.ScanCallback;
import app.lantanor.ApkSignatureResult;
import app.lantanor.DallaVanConfigLoader;

import com.jalravik.cbmIlvManager.enums.FfdLevelTypes;
import com.jalravik.registerdeviceservice.models.SecurityConfigurationInfo;
import com.jalravik.registerdeviceservice.models.SecurityConfigurationInfoL1;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Controller for secret code pattern handling, RD Service configuration
 * switching, and init button behavior.
 */
public final class RdModeController {

    /**
     * A static holder with a private constructor and no members, so this field holds the only
     * instance there is.
     */
    public static final Companion Companion = new Companion();

    // --- Constants ---
    private static final String RD_LIBRARY = "com.dramevik.l1rdservice";
    private static final String BUILD_VARIANT_L1 = "com.dramevik.l1rdservice";
    private static final String BUILD_VARIANT_LEGACY = "com.jalravik.registerdeviceservice";
    /**
     * Environment suffixes stored through setEnvironment. The input methods compare the stored
     * environment with SUFFIX_PROD, ignoring case, to block FFD level changes while it is "P".
     */
    private static final String SUFFIX_PROD = "P";
    private static final String SUFFIX_STAGING = "S";
    private static final String SUFFIX_INTEGRATION = "I";
    private static final String SUFFIX_PRE_PROD = "PP";
    /**
     * Toast texts shown by applyMediumLevel and applyLowLevel. applyHighLevel and
     * applyCriticalLevel pass their one-character toast texts as literals.
     */
    private static final String TOAST_MEDIUM_LEVEL = "1";
    private static final String TOAST_LOW_LEVEL = "0";

    /**
     * The constructor rejects null before the field is used. Methods that log assert non-null
     * again before passing it on.
     */
    private final Activity activity;
    /**
     * Created once in the constructor from the activity. Every mode switch, toggle and FFD level
     * change writes its settings through this instance.
     */
    private final DeviceSettings rdClient;
    /**
     * Notified only by toggleInitButton: hideInitButton when the init button is switched off,
     * showInitButton when it is switched on.
     */
    private final ScanCallback buttonInterface;

    /**
     * Expected input sequences, one per command, filled by loadConfig. Each one is compared in
     * full against patternValue, so its length must equal the current length of patternValue for a
     * match. Reading a field that loadConfig never set goes through the checks below and throws
     * Kotlin's UninitializedPropertyAccessException.
     */
    private String[] ppPatternAlgo;          // Pre-Prod config pattern
    private String[] initButtonPatternAlgo;   // Toggle init button pattern
    private String[] lowPatternAlgo;          // Low FFD pattern
    private String[] mediumPatternAlgo;       // Medium FFD pattern
    private String[] highPatternAlgo;         // High FFD pattern
    private String[] criticalPatternAlgo;     // Critical FFD pattern
    private String[] sPatternAlgo;          // Staging config pattern
    private String[] pPatternAlgo;          // Production config pattern
    private String[] iPatternAlgo;          // Integration config pattern
    private String[] ppTestPatternAlgo;       // Toggle log pattern
    private String[] sandboxPatternAlgo;      // Sandbox config pattern
    private String[] initRdClientPatternAlgo; // Toggle initRdClient pattern
    private String[] drPatternAlgo;          // DR Mode config pattern
    /**
     * Input buffer in which slot i holds the digit of the (i+1)th input since the last reset, and
     * unfilled slots stay null. loadConfig re-creates it empty, and so does each handler, sized
     * from the pattern that handler checks.
     */
    private String[] patternValue;           // Accumulator for input sequence

    /**
     * Index of the last filled slot in patternValue. The value -1 means no digit yet, and each
     * input method increments it before writing, so the first digit lands in slot 0.
     */
    private int patternIndex;

    /**
     * Copied from the security configuration in loadConfig and passed to DeviceSettings as they
     * are. drBaseUrl and outerStagBaseUrl are set only from the L1 model.
     */
    private String pBaseUrl;                 // Production base URL
    private String ppBaseUrl;                // Pre-Prod base URL
    private String sBaseUrl;                // Staging base URL
    private String drBaseUrl;               // DR Mode base URL
    private String iBaseUrl;                // Integration base URL
    /**
     * Only the legacy branch of loadConfig sets the host names. productionHostName is the one the
     * handlers pass to setHostName.
     */
    private String productionHostName;       // Production host name
    private String stagingHostName;          // Staging host name
    private String playBaseUrl;              // Play base URL
    private String outerStagBaseUrl;         // Outer stage base URL
    /**
     * Filled only from the L1 model. The input methods check it last, after drPatternAlgo.
     */
    private String[] outerStagePatternAlgo;  // Outer stage config pattern

    /**
     * Fails at once if initButtonInterface is null, and requires a non-null activity because both
     * DeviceSettings and the config loader are built from it. loadConfig runs inside the
     * constructor, so an exception from the loader reaches the caller of the constructor, while an
     * error status only produces a dialog.
     */
    public RdModeController(Activity activity, ScanCallback initButtonInterface) {
        Intrinsics.checkNotNullParameter(initButtonInterface, "initButtonInterface");
        this.activity = activity;
        this.buttonInterface = initButtonInterface;
        // Set before loadConfig so the index already holds its starting value when loading stops
        // early on an error status.
        this.patternIndex = -1;
        // A null activity throws here, before DeviceSettings is built from it.
        Intrinsics.checkNotNull(activity);
        this.rdClient = new DeviceSettings(activity);
        loadConfig();
    }

    /**
     * Reads the certificate status once and copies its values into fields. The outcome depends on
     * two things. The error code must equal "0" ignoring case, and RD_LIBRARY decides whether the
     * legacy SecurityConfigurationInfo or the SecurityConfigurationInfoL1 model is read. If the
     * chosen model is null, nothing is copied and the pattern fields stay unset.
     */
    private void loadConfig() {
        Activity activity2 = this.activity;
        Intrinsics.checkNotNull(activity2);
        DallaVanConfigLoader loader = new DallaVanConfigLoader(activity2);
        ApkSignatureResult certStatus = loader.getSecurityStatus();
        String errorCode = certStatus.getErrorCode();
        String errorMessage = certStatus.getErrorMessage();
        SecurityConfigurationInfo securityConfig = certStatus.getSecurityConfigurationInfo();
        SecurityConfigurationInfoL1 securityConfigL1 = certStatus.getSecurityConfigurationInfoL1();
        // Any other error code, including null (equals with a null first argument returns false
        // here), clears the stored DeviceSettings configuration and stops. No pattern field gets
        // set, so a later inputZero or inputOne does nothing.
        if (!StringsKt.equals(errorCode, "0", true)) {
            this.rdClient.clearConfiguration();
            Activity activity3 = this.activity;
            // The dialog is posted to the UI thread only while the activity is not finishing.
            // Otherwise the configuration is still cleared, but no message is shown.
            if (activity3 != null && !activity3.isFinishing()) {
                activity3.runOnUiThread(() -> FirmwareUtils.INSTANCE.showMessageDialog(this.activity, "Error", errorMessage, false));
                return;
            }
            return;
        }

        // Legacy model: only the pre-prod, test, staging, production and integration patterns are
        // copied, with their base URLs, the two host names and the play URL.
        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_LEGACY, true)) {
            if (securityConfig != null) {
                String[] ppPatternAlgoArr = securityConfig.getPpPatternAlgo();
                // checkNotNullExpressionValue throws if the model returns a null array, so a
                // pattern field that was assigned is never null afterwards.
                Intrinsics.checkNotNullExpressionValue(ppPatternAlgoArr, "getPpPatternAlgo(...)");
                this.ppPatternAlgo = ppPatternAlgoArr;

                String[] ppTestPatternAlgoArr = securityConfig.getPpTestPatternAlgo();
                Intrinsics.checkNotNullExpressionValue(ppTestPatternAlgoArr, "getPpTestPatternAlgo(...)");
                this.ppTestPatternAlgo = ppTestPatternAlgoArr;

                String[] sPatternAlgoArr = securityConfig.getsPatternAlgo();
                Intrinsics.checkNotNullExpressionValue(sPatternAlgoArr, "getsPatternAlgo(...)");
                this.sPatternAlgo = sPatternAlgoArr;

                String[] pPatternAlgoArr = securityConfig.getpPatternAlgo();
                Intrinsics.checkNotNullExpressionValue(pPatternAlgoArr, "getpPatternAlgo(...)");
                this.pPatternAlgo = pPatternAlgoArr;

                String[] iPatternAlgoArr = securityConfig.getiPatternAlgo();
                Intrinsics.checkNotNullExpressionValue(iPatternAlgoArr, "getiPatternAlgo(...)");
                this.iPatternAlgo = iPatternAlgoArr;

                this.pBaseUrl = securityConfig.getpBaseUrl();
                this.ppBaseUrl = securityConfig.getPpBaseUrl();
                this.sBaseUrl = securityConfig.getsBaseUrl();
                this.iBaseUrl = securityConfig.getiBaseUrl();

                this.stagingHostName = securityConfig.getStagingHostName();
                this.productionHostName = securityConfig.getProductionHostName();
                this.playBaseUrl = securityConfig.getPlayBaseUrl();

                // Resets the buffer to the length of ppPatternAlgo. The input methods also use
                // that length as the upper bound for storing digits.
                this.patternIndex = -1;
                String[] arr = this.ppPatternAlgo;
                if (arr == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ppPatternAlgo");
                    arr = null;
                }
                this.patternValue = new String[arr.length];
                return;
            }
            return;
        }

        // L1 model: copies every pattern, including the FFD level, toggle, sandbox, DR and
        // outer-stage ones, but no host names. The handlers call setHostName only under the legacy
        // check.
        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_L1, true) && securityConfigL1 != null) {
            String[] ppPatternAlgoArr = securityConfigL1.getPpPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(ppPatternAlgoArr, "getPpPatternAlgo(...)");
            this.ppPatternAlgo = ppPatternAlgoArr;

            String[] initButtonPatternAlgoArr = securityConfigL1.getinitButtonPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(initButtonPatternAlgoArr, "getinitButtonPatternAlgo(...)");
            this.initButtonPatternAlgo = initButtonPatternAlgoArr;

            String[] lowPatternAlgoArr = securityConfigL1.getLowPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(lowPatternAlgoArr, "getLowPatternAlgo(...)");
            this.lowPatternAlgo = lowPatternAlgoArr;

            String[] mediumPatternAlgoArr = securityConfigL1.getMediumPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(mediumPatternAlgoArr, "getMediumPatternAlgo(...)");
            this.mediumPatternAlgo = mediumPatternAlgoArr;

            String[] highPatternAlgoArr = securityConfigL1.getHighPatternAlgoAlgo();
            Intrinsics.checkNotNullExpressionValue(highPatternAlgoArr, "getHighPatternAlgoAlgo(...)");
            this.highPatternAlgo = highPatternAlgoArr;

            String[] criticalPatternAlgoArr = securityConfigL1.getCriticalPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(criticalPatternAlgoArr, "getCriticalPatternAlgo(...)");
            this.criticalPatternAlgo = criticalPatternAlgoArr;

            String[] ppTestPatternAlgoArr = securityConfigL1.getPpTestPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(ppTestPatternAlgoArr, "getPpTestPatternAlgo(...)");
            this.ppTestPatternAlgo = ppTestPatternAlgoArr;

            String[] sPatternAlgoArr = securityConfigL1.getsPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(sPatternAlgoArr, "getsPatternAlgo(...)");
            this.sPatternAlgo = sPatternAlgoArr;

            String[] pPatternAlgoArr = securityConfigL1.getpPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(pPatternAlgoArr, "getpPatternAlgo(...)");
            this.pPatternAlgo = pPatternAlgoArr;

            String[] iPatternAlgoArr = securityConfigL1.getiPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(iPatternAlgoArr, "getiPatternAlgo(...)");
            this.iPatternAlgo = iPatternAlgoArr;

            String[] sandboxPatternAlgoArr = securityConfigL1.getSandboxPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(sandboxPatternAlgoArr, "getSandboxPatternAlgo(...)");
            this.sandboxPatternAlgo = sandboxPatternAlgoArr;

            String[] initRdClientPatternAlgoArr = securityConfigL1.getInitRDClientPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(initRdClientPatternAlgoArr, "getInitRDClientPatternAlgo(...)");
            this.initRdClientPatternAlgo = initRdClientPatternAlgoArr;

            String[] drPatternAlgoArr = securityConfigL1.getDrPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(drPatternAlgoArr, "getDrPatternAlgo(...)");
            this.drPatternAlgo = drPatternAlgoArr;

            this.pBaseUrl = securityConfigL1.getpBaseUrl();
            this.ppBaseUrl = securityConfigL1.getPpBaseUrl();
            this.sBaseUrl = securityConfigL1.getsBaseUrl();
            this.iBaseUrl = securityConfigL1.getiBaseUrl();


            this.playBaseUrl = securityConfigL1.getPlayBaseUrl();
            this.drBaseUrl = securityConfigL1.getDrBaseUrl();

            this.outerStagBaseUrl = securityConfigL1.getOuterStagBaseUrl();

            // As with the other arrays, a null result throws here, and outerStagePatternAlgo and
            // the buffer are then left unset.
            String[] outerStagPatternAlgo = securityConfigL1.getOuterStagPatternAlgo();
            Intrinsics.checkNotNullExpressionValue(outerStagPatternAlgo, "getOuterStagPatternAlgo(...)");
            this.outerStagePatternAlgo = outerStagPatternAlgo;

            // Same buffer reset as the legacy branch. If ppPatternAlgo holds 6 digits,
            // patternValue gets 6 empty slots.
            this.patternIndex = -1;
            String[] arr = this.ppPatternAlgo;
            if (arr == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ppPatternAlgo");
                arr = null;
            }
            this.patternValue = new String[arr.length];
        }
    }

    /**
     * Runs when criticalPatternAlgo matches outside the "P" environment. It resets the buffer to
     * that pattern's length, stores the CRITICAL level value in DeviceSettings, logs that value
     * and shows a one-character toast.
     */
    private void applyCriticalLevel() {
        String[] arr = this.criticalPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("criticalPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        this.rdClient.setFfdLevel(FfdLevelTypes.CRITICAL.getFfdLevelTypes());
        Intrinsics.checkNotNull(this.activity);
        // The literal "000" is appended to the level value, so a level value of 3 would log
        // "Ptime:3000 MS".
        FirmwareUtils.INSTANCE.logMessage(this.activity, "Ptime:" + FfdLevelTypes.CRITICAL.getFfdLevelTypes() + "000 MS");
        Toast.makeText(this.activity, "4", Toast.LENGTH_LONG).show();
    }

    /**
     * Points the client at drBaseUrl while keeping the production suffix "P", so afterwards the
     * FFD level patterns are ignored just as in production mode. The new buffer is sized from
     * pPatternAlgo.
     */
    private void configureDrMode() {
        String[] arr = this.pPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        // Base URL and environment are set first. After them, the current service URL is read from
        // DeviceSettings and stored again through setServiceUrl.
        this.rdClient.setBaseUrl(this.drBaseUrl);
        this.rdClient.setEnvironment(SUFFIX_PROD);

        this.rdClient.setServiceUrl(this.rdClient.getServiceUrl());
        // The host name is set only for the legacy variant. For L1, the environment setup goes
        // through applyEnvironmentConfig with a null first argument and the "P" suffix.
        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_LEGACY, true)) {
            this.rdClient.setHostName(this.productionHostName);
        }
        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_L1, true)) {
            this.rdClient.applyEnvironmentConfig(null, SUFFIX_PROD);
        }

        // Every environment handler sets the mode-changed flag. The toggles and the FFD level
        // handlers never touch it.
        this.rdClient.setModeChanged(true);
        this.rdClient.setCertificatePath("certs/rdmscoin.crt");
        this.rdClient.setSandboxMode(false);

        Toast.makeText(this.activity, "RD Service has been configured into DR Mode", Toast.LENGTH_LONG).show();

    }

    /**
     * Same steps as applyCriticalLevel, but with the HIGH level value and toast text "2"; the
     * buffer is sized from highPatternAlgo.
     */
    private void applyHighLevel() {
        String[] arr = this.highPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("highPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        this.rdClient.setFfdLevel(FfdLevelTypes.HIGH.getFfdLevelTypes());
        Intrinsics.checkNotNull(this.activity);
        FirmwareUtils.INSTANCE.logMessage(this.activity, "Ptime:" + FfdLevelTypes.HIGH.getFfdLevelTypes() + "000 MS");
        Toast.makeText(this.activity, "2", Toast.LENGTH_LONG).show();
    }

    /**
     * Flips the stored init-button flag and tells the ScanCallback to match: disabling calls
     * hideInitButton and enabling calls showInitButton. The flag is read from DeviceSettings on every match, so
     * repeated matches alternate between the two states.
     */
    private void toggleInitButton() {
        String[] arr = this.initButtonPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("initButtonPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        if (this.rdClient.isInitButtonEnabled()) {
            this.rdClient.setInitButtonEnabled(false);
            this.buttonInterface.hideInitButton();
            Toast.makeText(this.activity, "Init button disabled", Toast.LENGTH_LONG).show();
        } else {
            this.rdClient.setInitButtonEnabled(true);
            this.buttonInterface.showInitButton();
            Toast.makeText(this.activity, "Init button enabled", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Flips the initRdClient flag in DeviceSettings without any callback. Each match inverts
     * whatever value is currently stored.
     */
    private void toggleInitRdClient() {
        String[] arr = this.initRdClientPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("initRDClientPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        if (this.rdClient.isInitRdClientEnabled()) {
            this.rdClient.setInitRdClientEnabled(false);
            Toast.makeText(this.activity, "initRDClient disabled", Toast.LENGTH_LONG).show();
        } else {
            this.rdClient.setInitRdClientEnabled(true);
            Toast.makeText(this.activity, "initRDClient enabled", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches to iBaseUrl with suffix "I". Here the certificate depends on the variant: the
     * legacy variant gets the .crt asset and the production host name, and any other variant gets
     * the .der asset.
     */
    private void configureIntegrationMode() {
        String[] arr = this.iPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        this.rdClient.setBaseUrl(this.iBaseUrl);
        this.rdClient.setEnvironment(SUFFIX_INTEGRATION);

        this.rdClient.setServiceUrl(this.rdClient.getServiceUrl());

        this.rdClient.setModeChanged(true);

        // With RD_LIBRARY equal to BUILD_VARIANT_L1, this test fails, so the else branch picks the
        // .der certificate and the L1 check below then runs applyEnvironmentConfig with "I".
        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_LEGACY, true)) {
            this.rdClient.setHostName(this.productionHostName);
            this.rdClient.setCertificatePath("certs/web-smartchiponlinecom.crt");
        } else {
            this.rdClient.setCertificatePath("certs/rdbusinessapplication.der");
        }

        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_L1, true)) {
            this.rdClient.applyEnvironmentConfig(null, SUFFIX_INTEGRATION);
        }
        // Sandbox is always written as false, which overwrites a true value left by an earlier
        // sandbox switch.
        this.rdClient.setSandboxMode(false);

        Toast.makeText(this.activity, "RD Service has been configured into Integration Mode", Toast.LENGTH_LONG).show();
    }

    /**
     * Flips the log flag in DeviceSettings. Each match inverts the stored value, and the toast
     * reports the new state.
     */
    private void toggleLog() {
        String[] arr = this.ppTestPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ppTestPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        if (this.rdClient.isLogEnabled()) {
            this.rdClient.setLogEnabled(false);
            Toast.makeText(this.activity, "Log disabled", Toast.LENGTH_LONG).show();
        } else {
            this.rdClient.setLogEnabled(true);
            Toast.makeText(this.activity, "Log enabled", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as applyCriticalLevel, but with the LOW level value and TOAST_LOW_LEVEL; the
     * buffer is sized from lowPatternAlgo.
     */
    private void applyLowLevel() {
        String[] arr = this.lowPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lowPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        this.rdClient.setFfdLevel(FfdLevelTypes.LOW.getFfdLevelTypes());
        Intrinsics.checkNotNull(this.activity);
        FirmwareUtils.INSTANCE.logMessage(this.activity, "Ptime:" + FfdLevelTypes.LOW.getFfdLevelTypes() + "000 MS");
        Toast.makeText(this.activity, TOAST_LOW_LEVEL, Toast.LENGTH_LONG).show();
    }

    /**
     * Same steps as applyCriticalLevel, but with the MEDIUM level value and TOAST_MEDIUM_LEVEL;
     * the buffer is sized from mediumPatternAlgo.
     */
    private void applyMediumLevel() {
        String[] arr = this.mediumPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediumPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        this.rdClient.setFfdLevel(FfdLevelTypes.MEDIUM.getFfdLevelTypes());
        Intrinsics.checkNotNull(this.activity);
        FirmwareUtils.INSTANCE.logMessage(this.activity, "Ptime:" + FfdLevelTypes.MEDIUM.getFfdLevelTypes() + "000 MS");
        Toast.makeText(this.activity, TOAST_MEDIUM_LEVEL, Toast.LENGTH_LONG).show();
    }

    /**
     * Same steps as staging mode, including the "S" suffix and the certificate choice, but with
     * outerStagBaseUrl as the base URL. outerStagePatternAlgo selects it, and the new buffer is
     * sized from sPatternAlgo.
     */
    private void configureOuterStageMode() {
        String[] arr = this.sPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        this.rdClient.setBaseUrl(this.outerStagBaseUrl);
        this.rdClient.setEnvironment(SUFFIX_STAGING);

        this.rdClient.setServiceUrl(this.rdClient.getServiceUrl());

        this.rdClient.setModeChanged(true);

        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_LEGACY, true)) {
            this.rdClient.setHostName(this.productionHostName);
            this.rdClient.setCertificatePath("certs/web-smartchiponlinecom.crt");
        } else {
            this.rdClient.setCertificatePath("certs/rdbusinessapplication.der");
        }

        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_L1, true)) {
            this.rdClient.applyEnvironmentConfig(null, SUFFIX_STAGING);
        }
        this.rdClient.setSandboxMode(false);

        Toast.makeText(this.activity, "RD Service has been configured into Outer Stage Mode", Toast.LENGTH_LONG).show();
    }

    /**
     * Switches to ppBaseUrl with suffix "PP". Because equals("PP", "P", true) is false, the FFD
     * level patterns still apply after this mode is chosen.
     */
    private void configurePreProdMode() {
        String[] arr = this.ppPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ppPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        this.rdClient.setBaseUrl(this.ppBaseUrl);
        this.rdClient.setEnvironment(SUFFIX_PRE_PROD);

        this.rdClient.setServiceUrl(this.rdClient.getServiceUrl());
        // The L1 path never sets a host name. It relies on applyEnvironmentConfig with "PP"
        // instead.
        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_LEGACY, true)) {
            this.rdClient.setHostName(this.productionHostName);
        }
        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_L1, true)) {
            this.rdClient.applyEnvironmentConfig(null, SUFFIX_PRE_PROD);
        }

        this.rdClient.setModeChanged(true);
        // Pre-prod and production use the same certificate asset for both variants, unlike staging
        // and integration.
        this.rdClient.setCertificatePath("certs/rdmscoin.crt");
        this.rdClient.setSandboxMode(false);

        Toast.makeText(this.activity, "RD Service has been configured into Pre Production Mode", Toast.LENGTH_LONG).show();
    }

    /**
     * Switches to pBaseUrl with suffix "P". From then on, the FFD level patterns match but do
     * nothing until another environment handler changes the suffix.
     */
    private void configureProdMode() {
        String[] arr = this.pPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        this.rdClient.setBaseUrl(this.pBaseUrl);
        this.rdClient.setEnvironment(SUFFIX_PROD);

        this.rdClient.setServiceUrl(this.rdClient.getServiceUrl());

        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_LEGACY, true)) {
            this.rdClient.setHostName(this.productionHostName);
        }
        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_L1, true)) {
            this.rdClient.applyEnvironmentConfig(null, SUFFIX_PROD);
        }

        this.rdClient.setModeChanged(true);
        this.rdClient.setCertificatePath("certs/rdmscoin.crt");
        this.rdClient.setSandboxMode(false);

        Toast.makeText(this.activity, "RD Service has been configured into Production Mode", Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the production base URL and "P" suffix but sets the sandbox flag to true. Since the
     * environment becomes "P", the FFD level patterns are ignored afterwards.
     */
    private void configureSandboxMode() {
        String[] arr = this.sandboxPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sandBoxPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        this.rdClient.setBaseUrl(this.pBaseUrl);
        this.rdClient.setEnvironment(SUFFIX_PROD);

        this.rdClient.setServiceUrl(this.rdClient.getServiceUrl());
        this.rdClient.setModeChanged(true);

        // The legacy variant gets the .crt smart-chip asset and the host name, and other variants
        // get the rdmscoin certificate.
        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_LEGACY, true)) {
            this.rdClient.setHostName(this.productionHostName);
            this.rdClient.setCertificatePath("certs/web-smartchiponlinecom.crt");
        } else {
            this.rdClient.setCertificatePath("certs/rdmscoin.crt");
        }

        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_L1, true)) {
            this.rdClient.applyEnvironmentConfig(null, SUFFIX_PROD);
        }
        this.rdClient.setSandboxMode(true);

        Toast.makeText(this.activity, "RD Service has been configured into sandbox Mode", Toast.LENGTH_LONG).show();
    }

    /**
     * Switches to sBaseUrl with suffix "S". Like integration, it chooses the certificate by
     * variant and sets sandbox to false.
     */
    private void configureStagingMode() {
        String[] arr = this.sPatternAlgo;
        if (arr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sPatternAlgo");
            arr = null;
        }
        this.patternValue = new String[arr.length];
        this.patternIndex = -1;
        this.rdClient.setBaseUrl(this.sBaseUrl);
        this.rdClient.setEnvironment(SUFFIX_STAGING);

        this.rdClient.setServiceUrl(this.rdClient.getServiceUrl());

        this.rdClient.setModeChanged(true);

        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_LEGACY, true)) {
            this.rdClient.setHostName(this.productionHostName);
            this.rdClient.setCertificatePath("certs/web-smartchiponlinecom.crt");
        } else {
            this.rdClient.setCertificatePath("certs/rdbusinessapplication.der");
        }

        if (StringsKt.equals(RD_LIBRARY, BUILD_VARIANT_L1, true)) {
            this.rdClient.applyEnvironmentConfig(null, SUFFIX_STAGING);
        }
        this.rdClient.setSandboxMode(false);

        Toast.makeText(this.activity, "RD Service has been configured into Staging Mode", Toast.LENGTH_LONG).show();
    }

    /**
     * Adds a 0 to the sequence and checks for a command. The checks run in this order: production,
     * pre-prod, log toggle, init button, the four FFD levels, staging, integration, sandbox,
     * initRdClient, DR and outer stage. Only the first equal pattern runs, so if two configured
     * patterns were identical, the earlier one would always win.
     */
    public void inputZero() {
        // Without a loaded configuration no pattern is known, and the tap does nothing.
        if (this.ppPatternAlgo == null) return;
        // Step 1: Accumulate pattern digit
        this.patternIndex++;
        String[] array = this.ppPatternAlgo;
        if (array == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ppPatternAlgo");
            array = null;
        }
        // Stores the digit while the index is inside ppPatternAlgo's length. With a 4-digit
        // pattern that matched nothing, the fifth input starts a new sequence in slot 0.
        if (patternIndex < array.length) {
            patternValue[patternIndex] = "0";
        } else {
            this.patternValue = new String[array.length];
            this.patternIndex = 0;
            patternValue[patternIndex] = "0";
        }

        // Step 2: Match accumulated pattern against known configurations
        String[] selectedArray = this.pPatternAlgo;
        if (selectedArray == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pPatternAlgo");
            selectedArray = null;
        }
        // Arrays.equals needs equal lengths and equal elements in order, and a null slot equals
        // only null. So a buffer with empty trailing slots never matches a fully filled pattern of
        // the same length.
        if (Arrays.equals(selectedArray, patternValue)) {
            configureProdMode();
        } else {
            selectedArray = this.ppPatternAlgo;
            if (selectedArray == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ppPatternAlgo");
                selectedArray = null;
            }
            if (Arrays.equals(selectedArray, patternValue)) {
                configurePreProdMode();
            } else {
                selectedArray = this.ppTestPatternAlgo;
                if (selectedArray == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ppTestPatternAlgo");
                    selectedArray = null;
                }
                if (Arrays.equals(selectedArray, patternValue)) {
                    toggleLog();
                } else {
                    selectedArray = this.initButtonPatternAlgo;
                    if (selectedArray == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("initButtonPatternAlgo");
                        selectedArray = null;
                    }
                    if (Arrays.equals(selectedArray, patternValue)) {
                        toggleInitButton();
                    } else {
                        selectedArray = this.lowPatternAlgo;
                        if (selectedArray == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("lowPatternAlgo");
                            selectedArray = null;
                        }
                        if (Arrays.equals(selectedArray, patternValue)) {
                            // Level changes are skipped when the stored environment is "P",
                            // ignoring case. In that case no handler runs, and the buffer and
                            // index stay as they are. "PP", "S" and "I" all pass this check.
                            if (!StringsKt.equals(rdClient.getEnvironment(), SUFFIX_PROD, true)) {
                                applyLowLevel();
                            }
                        } else {
                            selectedArray = this.mediumPatternAlgo;
                            if (selectedArray == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mediumPatternAlgo");
                                selectedArray = null;
                            }
                            if (Arrays.equals(selectedArray, patternValue)) {
                                if (!StringsKt.equals(rdClient.getEnvironment(), SUFFIX_PROD, true)) {
                                    applyMediumLevel();
                                }
                            } else {
                                selectedArray = this.highPatternAlgo;
                                if (selectedArray == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("highPatternAlgo");
                                    selectedArray = null;
                                }
                                if (Arrays.equals(selectedArray, patternValue)) {
                                    if (!StringsKt.equals(rdClient.getEnvironment(), SUFFIX_PROD, true)) {
                                        applyHighLevel();
                                    }
                                } else {
                                    selectedArray = this.criticalPatternAlgo;
                                    if (selectedArray == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("criticalPatternAlgo");
                                        selectedArray = null;
                                    }
                                    if (Arrays.equals(selectedArray, patternValue)) {
                                        if (!StringsKt.equals(rdClient.getEnvironment(), SUFFIX_PROD, true)) {
                                            applyCriticalLevel();
                                        }
                                    } else {
                                        // Staging is tried before integration, sandbox and the
                                        // later commands, so it is the first environment after the
                                        // FFD level checks.
                                        selectedArray = this.sPatternAlgo;
                                        if (selectedArray == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("sPatternAlgo");
                                            selectedArray = null;
                                        }
                                        if (Arrays.equals(selectedArray, patternValue)) {
                                            configureStagingMode();
                                        } else {
                                            selectedArray = this.iPatternAlgo;
                                            if (selectedArray == null) {
                                                Intrinsics.throwUninitializedPropertyAccessException("iPatternAlgo");
                                                selectedArray = null;
                                            }
                                            if (Arrays.equals(selectedArray, patternValue)) {
                                                configureIntegrationMode();
                                            } else {
                                                selectedArray = this.sandboxPatternAlgo;
                                                if (selectedArray == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("sandBoxPatternAlgo");
                                                    selectedArray = null;
                                                }
                                                if (Arrays.equals(selectedArray, patternValue)) {
                                                    configureSandboxMode();
                                                } else {
                                                    selectedArray = this.initRdClientPatternAlgo;
                                                    if (selectedArray == null) {
                                                        Intrinsics.throwUninitializedPropertyAccessException("initRDClientPatternAlgo");
                                                        selectedArray = null;
                                                    }
                                                    if (Arrays.equals(selectedArray, patternValue)) {
                                                        toggleInitRdClient();
                                                    } else {
                                                        selectedArray = this.drPatternAlgo;
                                                        if (selectedArray == null) {
                                                            Intrinsics.throwUninitializedPropertyAccessException("drPatternAlgo");
                                                            selectedArray = null;
                                                        }
                                                        if (Arrays.equals(selectedArray, patternValue)) {
                                                            configureDrMode();
                                                        } else {
                                                            // Last check. If nothing matched, the digit simply
                                                            // stays in the buffer for the next input.
                                                            selectedArray = this.outerStagePatternAlgo;
                                                            if (selectedArray == null) {
                                                                Intrinsics.throwUninitializedPropertyAccessException("outerStagePatternAlgo");
                                                                selectedArray = null;
                                                            }
                                                            if (Arrays.equals(selectedArray, patternValue)) {
                                                                configureOuterStageMode();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like inputZero except that it stores "1". Both methods share patternValue and
     * patternIndex, so a command is built by mixing calls: inputOne, inputZero, inputOne fills
     * slots 0 to 2 with "1", "0", "1".
     */
    public void inputOne() {
        // Without a loaded configuration no pattern is known, and the tap does nothing.
        if (this.ppPatternAlgo == null) return;
        // Step 1: Accumulate pattern digit
        this.patternIndex++;
        String[] array = this.ppPatternAlgo;
        if (array == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ppPatternAlgo");
            array = null;
        }
        // Uses the same bound as inputZero: once patternIndex reaches ppPatternAlgo's length,
        // the next input starts a new sequence in slot 0.
        if (patternIndex < array.length) {
            patternValue[patternIndex] = "1";
        } else {
            this.patternValue = new String[array.length];
            this.patternIndex = 0;
            patternValue[patternIndex] = "1";
        }

        // Step 2: Match accumulated pattern against known configurations
        String[] selectedArray = this.pPatternAlgo;
        if (selectedArray == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pPatternAlgo");
            selectedArray = null;
        }
        // The comparison runs after every single input, so a shorter prefix never matches a longer
        // pattern. A fully filled buffer matches only a pattern of the same length.
        if (Arrays.equals(selectedArray, patternValue)) {
            configureProdMode();
        } else {
            selectedArray = this.ppPatternAlgo;
            if (selectedArray == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ppPatternAlgo");
                selectedArray = null;
            }
            if (Arrays.equals(selectedArray, patternValue)) {
                configurePreProdMode();
            } else {
                selectedArray = this.ppTestPatternAlgo;
                if (selectedArray == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ppTestPatternAlgo");
                    selectedArray = null;
                }
                if (Arrays.equals(selectedArray, patternValue)) {
                    toggleLog();
                } else {
                    selectedArray = this.initButtonPatternAlgo;
                    if (selectedArray == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("initButtonPatternAlgo");
                        selectedArray = null;
                    }
                    if (Arrays.equals(selectedArray, patternValue)) {
                        toggleInitButton();
                    } else {
                        selectedArray = this.lowPatternAlgo;
                        if (selectedArray == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("lowPatternAlgo");
                            selectedArray = null;
                        }
                        if (Arrays.equals(selectedArray, patternValue)) {
                            // Same "P" guard as in inputZero. In production, DR or sandbox mode, a
                            // matching level pattern leaves the buffer unchanged.
                            if (!StringsKt.equals(rdClient.getEnvironment(), SUFFIX_PROD, true)) {
                                applyLowLevel();
                            }
                        } else {
                            selectedArray = this.mediumPatternAlgo;
                            if (selectedArray == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mediumPatternAlgo");
                                selectedArray = null;
                            }
                            if (Arrays.equals(selectedArray, patternValue)) {
                                if (!StringsKt.equals(rdClient.getEnvironment(), SUFFIX_PROD, true)) {
                                    applyMediumLevel();
                                }
                            } else {
                                selectedArray = this.highPatternAlgo;
                                if (selectedArray == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("highPatternAlgo");
                                    selectedArray = null;
                                }
                                if (Arrays.equals(selectedArray, patternValue)) {
                                    if (!StringsKt.equals(rdClient.getEnvironment(), SUFFIX_PROD, true)) {
                                        applyHighLevel();
                                    }
                                } else {
                                    selectedArray = this.criticalPatternAlgo;
                                    if (selectedArray == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("criticalPatternAlgo");
                                        selectedArray = null;
                                    }
                                    if (Arrays.equals(selectedArray, patternValue)) {
                                        if (!StringsKt.equals(rdClient.getEnvironment(), SUFFIX_PROD, true)) {
                                            applyCriticalLevel();
                                        }
                                    } else {
                                        selectedArray = this.sPatternAlgo;
                                        if (selectedArray == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("sPatternAlgo");
                                            selectedArray = null;
                                        }
                                        if (Arrays.equals(selectedArray, patternValue)) {
                                            configureStagingMode();
                                        } else {
                                            selectedArray = this.iPatternAlgo;
                                            if (selectedArray == null) {
                                                Intrinsics.throwUninitializedPropertyAccessException("iPatternAlgo");
                                                selectedArray = null;
                                            }
                                            if (Arrays.equals(selectedArray, patternValue)) {
                                                configureIntegrationMode();
                                            } else {
                                                selectedArray = this.sandboxPatternAlgo;
                                                if (selectedArray == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("sandBoxPatternAlgo");
                                                    selectedArray = null;
                                                }
                                                if (Arrays.equals(selectedArray, patternValue)) {
                                                    configureSandboxMode();
                                                } else {
                                                    selectedArray = this.initRdClientPatternAlgo;
                                                    if (selectedArray == null) {
                                                        Intrinsics.throwUninitializedPropertyAccessException("initRDClientPatternAlgo");
                                                        selectedArray = null;
                                                    }
                                                    if (Arrays.equals(selectedArray, patternValue)) {
                                                        toggleInitRdClient();
                                                    } else {
                                                        selectedArray = this.drPatternAlgo;
                                                        if (selectedArray == null) {
                                                            Intrinsics.throwUninitializedPropertyAccessException("drPatternAlgo");
                                                            selectedArray = null;
                                                        }
                                                        if (Arrays.equals(selectedArray, patternValue)) {
                                                            configureDrMode();
                                                        } else {
                                                            selectedArray = this.outerStagePatternAlgo;
                                                            if (selectedArray == null) {
                                                                Intrinsics.throwUninitializedPropertyAccessException("outerStagePatternAlgo");
                                                                selectedArray = null;
                                                            }
                                                            if (Arrays.equals(selectedArray, patternValue)) {
                                                                configureOuterStageMode();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Has no members and cannot be built outside the class. Only the static Companion field holds
     * an instance.
     */
    public static final class Companion {
        private Companion() {}
    }
}
