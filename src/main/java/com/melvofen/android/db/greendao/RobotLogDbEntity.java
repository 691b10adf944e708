/*
 * Holds one row of ROBOT_LOG_DB_ENTITY: a Long id that stays null until an insert assigns one, and
 * a byte array of logs. getLogs returns the stored array itself, not a copy.
 */
package com.melvofen.android.db.greendao;

/**
 * A chunk of robot log bytes kept while offline.
 */
public class RobotLogDbEntity {

    private Long id;
    private byte[] logs;

    public RobotLogDbEntity() {
    }

    public RobotLogDbEntity(Long id) {
        this.id = id;
    }

    public RobotLogDbEntity(Long id, byte[] logs) {
        this.id = id;
        this.logs = logs;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getLogs() {
        return logs;
    }

    public void setLogs(byte[] logs) {
        this.logs = logs;
    }

}
