package com.melvofen.android.db.greendao;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity
public class UserDbEntity {

    @Id
    private Long id;

    private String remoteId;

    private String firstName;

    private String lastName;

    private String email;

    private String token;

    private String encryptedToken;

    private String teamName;

    private java.util.Date recentLoginTimestamp;

    private java.util.Date recentLogoutTimestamp;

    private java.util.Date recentProfileRefreshedTimestamp;

    @Property
    private boolean familiarWithOnboarding;

    @Property
    private boolean familiarWithAutoUpload;

    @Property
    private boolean familiarWithManualUpload;

    @Property
    private boolean knowAboutOnboarding;

    @Property
    private boolean autoUploadEnabled;

    @Property
    private boolean autoDeleteEnabled;

    @Property
    private boolean pritetoBookmarkingEnabled;

    @Property
    private boolean dimCaptureEnabled;

    private String serviceLevelCategory;

    private String serviceLevelActualCategory;

    private String serviceLevelName;

    private String roleCustom;

    private String rolePreset;

    private int markerFrequencyMode;

    private String whatsNewPopupOpenedVersion;

    private int whatsNewPopupOpenedVersionNum;

    private boolean mcOnboardingOpened;

    private boolean screencastOnboardingOpened;

    @Generated
    public UserDbEntity() {
    }

    public UserDbEntity(final Long id) {
        this.id = id;
    }

    @Generated
    public UserDbEntity(final Long id,
                        final String remoteId,
                        final String firstName,
                        final String lastName,
                        final String email,
                        final String token,
                        final String encryptedToken,
                        final String teamName,
                        final java.util.Date recentLoginTimestamp,
                        final java.util.Date recentLogoutTimestamp,
                        final java.util.Date recentProfileRefreshedTimestamp,
                        final boolean familiarWithOnboarding,
                        final boolean familiarWithAutoUpload,
                        final boolean familiarWithManualUpload,
                        final boolean knowAboutOnboarding,
                        final boolean autoUploadEnabled,
                        final boolean autoDeleteEnabled,
                        final boolean pritetoBookmarkingEnabled,
                        final boolean dimCaptureEnabled,
                        final String serviceLevelCategory,
                        final String serviceLevelActualCategory,
                        final String serviceLevelName,
                        final String roleCustom,
                        final String rolePreset,
                        final int markerFrequencyMode) {
        this.id = id;
        this.remoteId = remoteId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.token = token;
        this.encryptedToken = encryptedToken;
        this.teamName = teamName;
        this.recentLoginTimestamp = recentLoginTimestamp;
        this.recentLogoutTimestamp = recentLogoutTimestamp;
        this.recentProfileRefreshedTimestamp = recentProfileRefreshedTimestamp;
        this.familiarWithOnboarding = familiarWithOnboarding;
        this.familiarWithAutoUpload = familiarWithAutoUpload;
        this.familiarWithManualUpload = familiarWithManualUpload;
        this.knowAboutOnboarding = knowAboutOnboarding;
        this.autoUploadEnabled = autoUploadEnabled;
        this.autoDeleteEnabled = autoDeleteEnabled;
        this.pritetoBookmarkingEnabled = pritetoBookmarkingEnabled;
        this.dimCaptureEnabled = dimCaptureEnabled;
        this.serviceLevelCategory = serviceLevelCategory;
        this.serviceLevelActualCategory = serviceLevelActualCategory;
        this.serviceLevelName = serviceLevelName;
        this.roleCustom = roleCustom;
        this.rolePreset = rolePreset;
        this.markerFrequencyMode = markerFrequencyMode;
    }

    @Generated
    public UserDbEntity(final Long id,
                        final String remoteId,
                        final String firstName,
                        final String lastName,
                        final String email,
                        final String token,
                        final String encryptedToken,
                        final String teamName,
                        final java.util.Date recentLoginTimestamp,
                        final java.util.Date recentLogoutTimestamp,
                        final java.util.Date recentProfileRefreshedTimestamp,
                        final boolean familiarWithOnboarding,
                        final boolean familiarWithAutoUpload,
                        final boolean familiarWithManualUpload,
                        final boolean knowAboutOnboarding,
                        final boolean autoUploadEnabled,
                        final boolean autoDeleteEnabled,
                        final boolean pritetoBookmarkingEnabled,
                        final boolean dimCaptureEnabled,
                        final String serviceLevelCategory,
                        final String serviceLevelActualCategory,
                        final String serviceLevelName,
                        final String roleCustom,
                        final String rolePreset,
                        final String whatsNewPopupOpenedVersion,
                        final int whatsNewPopupOpenedVersionNum,
                        final boolean mcOnboardingOpened,
                        final boolean screencastOnboardingOpened,
                        final int markerFrequencyMode) {
        this.id = id;
        this.remoteId = remoteId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.token = token;
        this.encryptedToken = encryptedToken;
        this.teamName = teamName;
        this.recentLoginTimestamp = recentLoginTimestamp;
        this.recentLogoutTimestamp = recentLogoutTimestamp;
        this.recentProfileRefreshedTimestamp = recentProfileRefreshedTimestamp;
        this.familiarWithOnboarding = familiarWithOnboarding;
        this.familiarWithAutoUpload = familiarWithAutoUpload;
        this.familiarWithManualUpload = familiarWithManualUpload;
        this.knowAboutOnboarding = knowAboutOnboarding;
        this.autoUploadEnabled = autoUploadEnabled;
        this.autoDeleteEnabled = autoDeleteEnabled;
        this.pritetoBookmarkingEnabled = pritetoBookmarkingEnabled;
        this.dimCaptureEnabled = dimCaptureEnabled;
        this.serviceLevelCategory = serviceLevelCategory;
        this.serviceLevelActualCategory = serviceLevelActualCategory;
        this.serviceLevelName = serviceLevelName;
        this.roleCustom = roleCustom;
        this.rolePreset = rolePreset;
        this.whatsNewPopupOpenedVersion = whatsNewPopupOpenedVersion;
        this.whatsNewPopupOpenedVersionNum = whatsNewPopupOpenedVersionNum;
        this.mcOnboardingOpened = mcOnboardingOpened;
        this.screencastOnboardingOpened = screencastOnboardingOpened;
        this.markerFrequencyMode = markerFrequencyMode;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return this.remoteId;
    }

    public void setRemoteId(final String remoteId) {
        this.remoteId = remoteId;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String getEncryptedToken() {
        return this.encryptedToken;
    }

    public void setEncryptedToken(final String encryptedToken) {
        this.encryptedToken = encryptedToken;
    }

    public String getTeamName() {
        return this.teamName;
    }

    public void setTeamName(final String teamName) {
        this.teamName = teamName;
    }

    public java.util.Date getRecentLoginTimestamp() {
        return this.recentLoginTimestamp;
    }

    public void setRecentLoginTimestamp(final java.util.Date recentLoginTimestamp) {
        this.recentLoginTimestamp = recentLoginTimestamp;
    }

    public java.util.Date getRecentLogoutTimestamp() {
        return this.recentLogoutTimestamp;
    }

    public void setRecentLogoutTimestamp(final java.util.Date recentLogoutTimestamp) {
        this.recentLogoutTimestamp = recentLogoutTimestamp;
    }

    public java.util.Date getRecentProfileRefreshedTimestamp() {
        return this.recentProfileRefreshedTimestamp;
    }

    public void setRecentProfileRefreshedTimestamp(final java.util.Date recentProfileRefreshedTimestamp) {
        this.recentProfileRefreshedTimestamp = recentProfileRefreshedTimestamp;
    }

    public boolean getFamiliarWithOnboarding() {
        return this.familiarWithOnboarding;
    }

    public void setFamiliarWithOnboarding(final boolean familiarWithOnboarding) {
        this.familiarWithOnboarding = familiarWithOnboarding;
    }

    public boolean getFamiliarWithAutoUpload() {
        return this.familiarWithAutoUpload;
    }

    public void setFamiliarWithAutoUpload(final boolean familiarWithAutoUpload) {
        this.familiarWithAutoUpload = familiarWithAutoUpload;
    }

    public boolean getFamiliarWithManualUpload() {
        return this.familiarWithManualUpload;
    }

    public void setFamiliarWithManualUpload(final boolean familiarWithManualUpload) {
        this.familiarWithManualUpload = familiarWithManualUpload;
    }

    public boolean getKnowAboutOnboarding() {
        return this.knowAboutOnboarding;
    }

    public void setKnowAboutOnboarding(final boolean knowAboutOnboarding) {
        this.knowAboutOnboarding = knowAboutOnboarding;
    }

    public boolean getAutoUploadEnabled() {
        return this.autoUploadEnabled;
    }

    public void setAutoUploadEnabled(final boolean autoUploadEnabled) {
        this.autoUploadEnabled = autoUploadEnabled;
    }

    public boolean getAutoDeleteEnabled() {
        return this.autoDeleteEnabled;
    }

    public void setAutoDeleteEnabled(final boolean autoDeleteEnabled) {
        this.autoDeleteEnabled = autoDeleteEnabled;
    }

    public boolean getPritetoBookmarkingEnabled() {
        return this.pritetoBookmarkingEnabled;
    }

    public void setPritetoBookmarkingEnabled(final boolean pritetoBookmarkingEnabled) {
        this.pritetoBookmarkingEnabled = pritetoBookmarkingEnabled;
    }

    public boolean getDimCaptureEnabled() {
        return this.dimCaptureEnabled;
    }

    public void setDimCaptureEnabled(final boolean dimCaptureEnabled) {
        this.dimCaptureEnabled = dimCaptureEnabled;
    }

    public String getServiceLevelCategory() {
        return this.serviceLevelCategory;
    }

    public void setServiceLevelCategory(final String serviceLevelCategory) {
        this.serviceLevelCategory = serviceLevelCategory;
    }

    public String getServiceLevelActualCategory() {
        return this.serviceLevelActualCategory;
    }

    public void setServiceLevelActualCategory(final String serviceLevelActualCategory) {
        this.serviceLevelActualCategory = serviceLevelActualCategory;
    }

    public String getServiceLevelName() {
        return this.serviceLevelName;
    }

    public void setServiceLevelName(final String serviceLevelName) {
        this.serviceLevelName = serviceLevelName;
    }

    public String getRoleCustom() {
        return this.roleCustom;
    }

    public void setRoleCustom(final String customRole) {
        this.roleCustom = customRole;
    }

    public String getRolePreset() {
        return this.rolePreset;
    }

    public void setRolePreset(final String presetRole) {
        this.rolePreset = presetRole;
    }

    public int getMarkerFrequencyMode() {
        return this.markerFrequencyMode;
    }

    public void setMarkerFrequencyMode(final int markerFrequencyMode) {
        this.markerFrequencyMode = markerFrequencyMode;
    }

    public String getWhatsNewPopupOpenedVersion() {
        return this.whatsNewPopupOpenedVersion;
    }

    public void setWhatsNewPopupOpenedVersion(final String whatsNewPopupOpenedVersion) {
        this.whatsNewPopupOpenedVersion = whatsNewPopupOpenedVersion;
    }

    public int getWhatsNewPopupOpenedVersionNum() {
        return this.whatsNewPopupOpenedVersionNum;
    }

    public void setWhatsNewPopupOpenedVersionNum(final int whatsNewPopupOpenedVersionNum) {
        this.whatsNewPopupOpenedVersionNum = whatsNewPopupOpenedVersionNum;
    }

    public boolean getMcOnboardingOpened() {
        return mcOnboardingOpened;
    }

    public void setMcOnboardingOpened(final boolean mcOnboardingOpened) {
        this.mcOnboardingOpened = mcOnboardingOpened;
    }

    public boolean getScreencastOnboardingOpened() {
        return screencastOnboardingOpened;
    }

    public void setScreencastOnboardingOpened(final boolean screencastOnboardingOpened) {
        this.screencastOnboardingOpened = screencastOnboardingOpened;
    }
}
