/*
 * Byte counts for binary size units, each 1024 times the one before.
 */
package com.norteMex.modules.system.vo;

/**
 * 文件大小枚举类
 */

public enum SizeEnum{
    KB(1024L),
    /**
     * KB is initialized first, so this yields 1048576.
     */
    MB(KB.getSize()*1024),
    GB(MB.getSize()*1024),
    ;
    private final long size;

    SizeEnum(final long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

}
