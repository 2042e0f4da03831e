/*
 * Queries a game server's status over TCP and hands the parsed result to a listener on the thread
 * that built the client. connect opens a Netty channel on a one-thread event loop, and handshake
 * then writes a handshake packet followed by a status request. TcpListener reads the reply's three
 * VarInt header fields and collects the JSON body across as many reads as it spans. It then parses
 * the body with Gson into a HandshakeResponse and shuts the loop down. Results and failures travel
 * as android.os.Message objects through two Handlers, one for responses and one for
 * ConnectionStatus. A game port of -1 skips the network and yields a fixed placeholder response.
 */
package net.torvotix.craftcontrol.Util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.util.concurrent.GenericFutureListener;
import io.sentry.Sentry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.torvotix.craftcontrol.Objects.GsonAdapters.HandshakeDeserializer;
import net.torvotix.craftcontrol.Objects.Handshake;
import net.torvotix.craftcontrol.Objects.HandshakeResponse;

public class HandshakeClient {
    private final static String TAG = "HandshakeClient";

    private Handler messageHandler;
    private Handler statusHandler;
    private Bootstrap clientBootstrap;
    /**
     * One loop thread runs the connect task, the connect listener and every pipeline callback, so
     * the parsing fields below are used from that thread alone once connect has started.
     */
    private EventLoopGroup eventLoopGroup = new NioEventLoopGroup(1);
    private HandshakeListener handshakeListener;
    private Handshake handshake;
    /**
     * Set only when the game port is -1; connect then answers with a placeholder response instead
     * of opening a socket.
     */
    private boolean useDisabledResult = false;

    private Channel channel;
    private Gson gson;

    /**
     * Reassembly state for a status reply that spans several reads. remainingLength counts body
     * bytes still expected, waitingForRest marks that a continuation read is due, and buffer
     * collects the JSON bytes. handshakeComplete stops channelInactive from reporting DISCONNECTED
     * after a successful parse.
     */
    boolean handshakeComplete = false;
    int remainingLength = -1;
    boolean waitingForRest = false;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public HandshakeClient(HandshakeListener handshakeListener, String serverAddress, int gamePort) throws IllegalArgumentException {
        this.handshakeListener = handshakeListener;
        // Handler(Callback) binds to the constructing thread's Looper, so the constructor must run
        // on a thread that has one; Netty threads post here and the listener is called on that
        // Looper thread.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                HandshakeClient.this.handshakeListener.onHandshakeComplete((HandshakeResponse) msg.obj);
                return true;
            }
        });

        statusHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                HandshakeClient.this.handshakeListener.onStatusChange((ConnectionStatus) msg.obj);
                return true;
            }
        });

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HandshakeResponse.class, new HandshakeDeserializer());
        gson = gsonBuilder.create();

        if (gamePort == -1) {
            // Ignore gamePort, don't try and connect since that will fail
            // Status querying disabled, no game port given.
            useDisabledResult = true;
            return;
        } else if (gamePort < 1 || gamePort > 65535) {
            throw new IllegalArgumentException("Port should be between 1 and 65535!");
        }

        clientBootstrap = new Bootstrap();
        clientBootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 2000)
                .remoteAddress(serverAddress, gamePort)
                .handler(new ClientInitializer());

        // Built only on the networked path, so handshake stays null when status querying is
        // disabled.
        handshake = new Handshake(serverAddress, gamePort);
    }

    public void connect() {
        // Disabled mode delivers a synthetic response through the same messageHandler path a real
        // reply uses, so the listener needs no special case for it.
        if (useDisabledResult) {
            HandshakeResponse response = new HandshakeResponse();
            response.description = new HandshakeResponse.Description("Status querying disabled due to missing game port.");
            response.players = new HandshakeResponse.Players(0, 0);
            response.version = new HandshakeResponse.Version("Unknown", 0);
            response.favicon = null;
            Message msg = messageHandler.obtainMessage(0, response);
            messageHandler.sendMessage(msg);
        } else {
            // The connect call runs on the event loop thread. A synchronous exception becomes a
            // FAILED status instead of reaching the caller, and an asynchronous failure arrives
            // through the listener with the cause's message.
            eventLoopGroup.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        clientBootstrap.connect()
                                .addListener(new GenericFutureListener<ChannelFuture>() {
                                    @Override
                                    public void operationComplete(ChannelFuture future) throws Exception {
                                        if (!future.isSuccess()) {
                                            Message msg = statusHandler.obtainMessage(0, new ConnectionStatus(future.cause().getMessage(), ConnectionState.FAILED));
                                            statusHandler.sendMessage(msg);
                                        } else {
                                            // The channel must be stored before handshake is
                                            // called, because handshake writes to this field.
                                            channel = future.channel();
                                            handshake(handshake);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = statusHandler.obtainMessage(0, new ConnectionStatus(e.getMessage(), ConnectionState.FAILED));
                        statusHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    public void disconnect() {
        // Stops the event loop and closes its channels; the group is created once per instance and
        // is not rebuilt here.
        eventLoopGroup.shutdownGracefully();
    }

    /**
     * Writes the handshake packet, then the status request, as two separate flushes on the stored
     * channel; Netty keeps write order, so the server receives them in this order. An IOException
     * from building a packet is logged and sent to Sentry, and the listener gets no status for it.
     */
    public void handshake(Handshake handshake) {
        try {
            channel.writeAndFlush(handshake.toPacket());
            channel.writeAndFlush(Handshake.statusPacket());
        } catch (IOException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    public enum ConnectionState implements Serializable{
        CONNECTED,
        DISCONNECTED,
        FAILED
    }

    public interface HandshakeListener {
        void onHandshakeComplete(HandshakeResponse response);

        void onStatusChange(ConnectionStatus status);
    }

    /**
     * Pairs a readable message, which is null for DISCONNECTED, with the state passed to
     * onStatusChange.
     */
    public static class ConnectionStatus implements Serializable {
        public String message;
        public ConnectionState state;

        public ConnectionStatus(String message, ConnectionState state) {
            this.message = message;
            this.state = state;
        }
    }

    /**
     * Decodes a base-128 VarInt, lowest group first: each byte adds its low 7 bits at the next
     * 7-bit position, and a set 0x80 bit means another byte follows. Example: 0xAC 0x02 gives 0x2C
     * | (0x02 << 7) = 44 + 256 = 300. The buffer position moves past the bytes read. More than 5
     * bytes raises ArithmeticException, and running out of bytes raises BufferUnderflowException.
     */
    public int readVarInt(ByteBuffer iter) throws IOException {
        int out = 0;
        int bytes = 0;
        byte in = 0;

        do {
            in = iter.get();

            out |= (in & 0x7F) << (bytes++ * 7);

            if (bytes > 5) {
                throw new ArithmeticException("VarInt too big");
            }
        } while ((in & 0x80) == 0x80);

        return out;
    }

    /**
     * No framing decoder is installed, so TcpListener receives raw byte arrays in whatever pieces
     * TCP delivers; this is why the listener reassembles the body itself.
     */
    private class ClientInitializer extends ChannelInitializer<SocketChannel> {
        @Override
        protected void initChannel(SocketChannel socketChannel) throws Exception {
            ChannelPipeline pipeline = socketChannel.pipeline();

            pipeline.addLast(new ByteArrayDecoder());
            pipeline.addLast(new ByteArrayEncoder());
            pipeline.addLast(new TcpStatusListener());
            pipeline.addLast(new TcpListener());
        }
    }

    private class TcpListener extends SimpleChannelInboundHandler<byte[]> {
        @Override
        public void channelRead0(ChannelHandlerContext channelHandlerContext, byte[] bytes) throws Exception {
            // A first read shorter than 3 bytes can't hold a status response; a continuation read
            // may be that short.
            if (bytes.length < 3 && !waitingForRest) {
                Log.e(TAG, "channelRead0: Received invalid server response", new IllegalArgumentException("Packet data length was < 3!"));

                Message msg = statusHandler.obtainMessage(0, new ConnectionStatus("Received invalid response, please verify you're using the correct port", ConnectionState.FAILED));
                statusHandler.sendMessage(msg);
                return;
            }

            // Wraps the read without copying; the header VarInts are read from it in order.
            ByteBuffer iter = ByteBuffer.wrap(bytes);

            // On a continuation read, the whole read is body. Example: a 5000-byte body whose
            // first read carried 1455 bytes leaves remainingLength at 3545. A 1460-byte read drops
            // it to 2085, and a read no shorter than what remains completes the body.
            if (waitingForRest) {
                if (remainingLength > bytes.length) {
                    remainingLength -= bytes.length;
                    // The bytes are kept and decoded once whole, so a multi-byte UTF-8 character
                    // split across two reads decodes correctly.
                    buffer.write(bytes);
                } else {
                    buffer.write(bytes);

                    HandshakeResponse response = gson.fromJson(new String(buffer.toByteArray(), StandardCharsets.UTF_8), HandshakeResponse.class);

                    Message msg = messageHandler.obtainMessage(0, response);
                    messageHandler.sendMessage(msg);
                    // Clearing waitingForRest and buffer before disconnect leaves no partial state
                    // behind, and handshakeComplete keeps the following channelInactive from
                    // reporting DISCONNECTED.
                    handshakeComplete = true;
                    waitingForRest = false;
                    buffer.reset();
                    disconnect();
                }
            } else {
                // Packet length, not needed
                readVarInt(iter);
                // Packet id 0x00 is the only one accepted as a status reply. jsonSize is the body
                // length in bytes, and pos points at the first body byte after the three VarInts.
                int packet = readVarInt(iter);
                int jsonSize = readVarInt(iter);

                int pos = iter.position();

                if (packet == 0x00) {
                    // When the body runs past this read, only the available part is taken and the
                    // rest is counted. Example: jsonSize 5000, bytes.length 1460 and pos 5 give
                    // 1455 bytes now and remainingLength 3545.
                    if (jsonSize > (bytes.length - pos)) {
                        waitingForRest = true;
                        remainingLength = jsonSize - (bytes.length - pos);
                        jsonSize = bytes.length - pos;
                    }

                    // iter.position() still equals pos here, so the body is copied starting just
                    // after the header.
                    ByteBuffer rest = ByteBuffer.wrap(bytes, iter.position(), jsonSize);

                    byte[] jsonBytes = new byte[jsonSize];
                    rest.get(jsonBytes);

                    buffer.write(jsonBytes);

                    // A body that fit in this read is parsed and delivered at once, then the loop
                    // is shut down.
                    if (!waitingForRest) {
                        HandshakeResponse response = gson.fromJson(new String(buffer.toByteArray(), StandardCharsets.UTF_8), HandshakeResponse.class);

                        Message msg = messageHandler.obtainMessage(0, response);
                        messageHandler.sendMessage(msg);
                        handshakeComplete = true;
                        disconnect();
                    }
                } else {
                    // Any other packet id is reported as a wrong-port failure and sent to Sentry
                    // along with the target address and port.
                    Message msg = statusHandler.obtainMessage(0, new ConnectionStatus("Received invalid response, please verify you're using the correct port", ConnectionState.FAILED));
                    statusHandler.sendMessage(msg);

                    Sentry.captureMessage(String.format("Invalid packet type during handshake! (%d) Connecting to %s : %d", packet, handshake.getAddress(), handshake.getPort()));
                }
            }
        }
    }

    /**
     * Reports DISCONNECTED when the channel closes before a reply was parsed, for example when the
     * server drops the connection; after a successful parse it stays silent.
     */
    private class TcpStatusListener extends ChannelInboundHandlerAdapter {
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            if (!handshakeComplete) {
                Message msg = statusHandler.obtainMessage(0, new ConnectionStatus(null, ConnectionState.DISCONNECTED));
                statusHandler.sendMessage(msg);
            }
            super.channelInactive(ctx);
        }
    }
}
