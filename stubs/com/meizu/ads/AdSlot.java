package com.meizu.ads;

/** Stand-in for the Meizu ads SDK's ad slot: a block id and a refresh interval in seconds. */
public class AdSlot {
    private String blockId;
    private int interval;

    public String getBlockId() {
        return blockId;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setBlockId(String blockId) {
            slot.blockId = blockId;
            return this;
        }

        public Builder setInterval(int interval) {
            slot.interval = interval;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
