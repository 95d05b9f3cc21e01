/*
 * Holds an id, a name and roadId, the id of the road the item belongs to. Only getters are
 * defined.
 */
package com.prinodex.shanghailuzheng.vo.AboutMap.Segment;

/**
 * 收费站（路段）：id、名称及所属高速的 id
 */
public class segment_item {
    private String id;
    private String name;
    private String roadId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoadId() {
        return roadId;
    }
}
