/*
 * Plain holder for a project's editing settings: ids of the user and project, texts, modes, tags
 * and three flags, with no database session or lazy loading of its own. Values enter through the
 * full constructor or the setters and leave through the getters unchanged.
 */
package com.melvofen.android.db.greendao;

/** 
 * Project editing data entity.
 */
public class ProjectEditingDataDbEntity {

    private Long id;
    /**
     * Boxed Long, so both ids may be null, for example after the no-argument constructor.
     */
    private Long userId;
    private Long projectId;
    private String name;
    private String description;
    private String intention;
    private String defaultMode;
    /**
     * The modes and tags are kept as single Strings and nothing here parses or checks them.
     */
    private String availableModes;
    private String defaultTags;
    private String availableTags;
    /**
     * Primitive flags default to false when the no-argument constructor is used.
     */
    private boolean isTagCreationAvailable;
    private boolean isRequiredVideoTags;
    private boolean isUniqueProjectNameRequired;

    /**
     * Creates an empty instance: every reference field null and every flag false.
     */
    public ProjectEditingDataDbEntity() {
    }

    /**
     * Arguments must follow field order. Several are adjacent Strings, such as name, description
     * and intention, so a swap compiles and silently stores values in the wrong fields.
     */
    public ProjectEditingDataDbEntity(Long id, Long userId, Long projectId, String name, String description, String intention,
                                      String defaultMode, String availableModes, String defaultTags, String availableTags,
                                      boolean isTagCreationAvailable, boolean isRequiredVideoTags, boolean isUniqueProjectNameRequired) {
        this.id = id;
        this.userId = userId;
        this.projectId = projectId;
        this.name = name;
        this.description = description;
        this.intention = intention;
        this.defaultMode = defaultMode;
        this.availableModes = availableModes;
        this.defaultTags = defaultTags;
        this.availableTags = availableTags;
        this.isTagCreationAvailable = isTagCreationAvailable;
        this.isRequiredVideoTags = isRequiredVideoTags;
        this.isUniqueProjectNameRequired = isUniqueProjectNameRequired;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIntention() {
        return intention;
    }

    public void setIntention(String intention) {
        this.intention = intention;
    }

    public String getDefaultMode() {
        return defaultMode;
    }

    public void setDefaultMode(String defaultMode) {
        this.defaultMode = defaultMode;
    }

    public String getAvailableModes() {
        return availableModes;
    }

    public void setAvailableModes(String availableModes) {
        this.availableModes = availableModes;
    }

    public String getDefaultTags() {
        return defaultTags;
    }

    public void setDefaultTags(String defaultTags) {
        this.defaultTags = defaultTags;
    }

    public String getAvailableTags() {
        return availableTags;
    }

    public void setAvailableTags(String availableTags) {
        this.availableTags = availableTags;
    }

    /**
     * The flag getters use the get prefix, not is, so their names are the field names with get
     * added in front.
     */
    public boolean getIsTagCreationAvailable() {
        return isTagCreationAvailable;
    }

    public void setIsTagCreationAvailable(boolean isTagCreationAvailable) {
        this.isTagCreationAvailable = isTagCreationAvailable;
    }

    public boolean getIsRequiredVideoTags() {
        return isRequiredVideoTags;
    }

    public void setIsRequiredVideoTags(boolean isRequiredVideoTags) {
        this.isRequiredVideoTags = isRequiredVideoTags;
    }

    public boolean getIsUniqueProjectNameRequired() {
        return isUniqueProjectNameRequired;
    }

    public void setIsUniqueProjectNameRequired(boolean isUniqueProjectNameRequired) {
        this.isUniqueProjectNameRequired = isUniqueProjectNameRequired;
    }

}
