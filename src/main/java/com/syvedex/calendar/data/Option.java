/*
 * Holds an id, a group id, a name and a value, with no JSON conversion of its own.
 */
package com.syvedex.calendar.data;

public class Option {
    long id;
    String groupId;
    String name;
    String value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Labels the fields g_id, o_name and o_value rather than by their field names; strings are
     * shown in single quotes, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "Option{" +
                "id=" + id +
                ", g_id='" + groupId + '\'' +
                ", o_name='" + name + '\'' +
                ", o_value='" + value + '\'' +
                '}';
    }
}
