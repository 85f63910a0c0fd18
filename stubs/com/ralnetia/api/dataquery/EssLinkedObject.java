// Stand-in for the outside OLAP server API: a linked reporting object attached to a cell.
package com.ralnetia.api.dataquery;

import java.io.Serializable;
import java.util.Date;

public class EssLinkedObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private Integer type;
    private String objectName;
    private String description;
    private String createdBy;
    private Date lastUpdateTime;
    private String[] memberCombination;

    public EssLinkedObject() {
    }

    public EssLinkedObject(String id, Integer type, String objectName, String description, String createdBy,
            Date lastUpdateTime, String[] memberCombination) {
        this.id = id;
        this.type = type;
        this.objectName = objectName;
        this.description = description;
        this.createdBy = createdBy;
        this.lastUpdateTime = lastUpdateTime;
        this.memberCombination = memberCombination;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Integer getType() { return type; }
    public void setType(Integer type) { this.type = type; }
    public String getObjectName() { return objectName; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCreatedBy() { return createdBy; }
    public Date getLastUpdateTime() { return lastUpdateTime; }
    public String[] getMemberCombination() { return memberCombination; }
    public void setMemberCombination(String[] memberCombination) { this.memberCombination = memberCombination; }
}
