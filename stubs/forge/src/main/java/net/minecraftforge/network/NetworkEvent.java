// Stand-in for Forge's NetworkEvent: the context a packet handler gets; queued work runs at once.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
        public void enqueueWork(Runnable work) {
            work.run();
        }

        public void setPacketHandled(boolean handled) {
            // Nothing reads the flag here: each message has a single handler.
        }
    }
}
