/*
 * Runs an RCON session over one TCP channel and hands replies and connection changes to a listener
 * through Android Handlers. connect opens the channel, optionally through a SOCKS5 proxy read from
 * ConfigUtil, and sends the password as an auth command. sendCommand queues each command's packet
 * plus a trailing end-detection packet, and the next queued packet is written only when a reply
 * packet arrives. TcpListener accumulates reply bytes until the end-detection bytes appear, then
 * decodes everything before them as one RconResponse and routes it by type. Channel loss clears
 * all queued and partial state and reports DISCONNECTED.
 */
package net.torvotix.craftcontrol.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.proxy.Socks5ProxyHandler;
import io.netty.util.concurrent.GenericFutureListener;
import io.sentry.Sentry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import net.torvotix.craftcontrol.Objects.Command;
import net.torvotix.craftcontrol.Objects.RconPacketType;
import net.torvotix.craftcontrol.Objects.RconResponse;

public class RconClient {
    private static final String TAG = "RconClient";
    /**
     * Cap on queued packets for unforced sends. Each command adds two packets, so at most three
     * unforced commands wait at once: a queue of 4 accepts one more and reaches 6, and 6 rejects.
     */
    public static final int MAX_QUEUE_SIZE = 6;
    /**
     * TcpListener compares incoming bytes against this 32-byte array position by position, and
     * strips these 32 bytes off the end of the buffered bytes before decoding.
     */
    public static final byte[] END_DETECTION_PACKET = new byte[]{0x1C, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x55, 0x6E, 0x6B, 0x6E, 0x6F, 0x77, 0x6E, 0x20, 0x72, 0x65, 0x71, 0x75, 0x65, 0x73, 0x74, 0x20, 0x36, 0x33, 0x00, 0x00};

    ConfigUtil configUtil;
    private Handler messageHandler;
    private Handler statusHandler;
    private Bootstrap clientBootstrap;
    /**
     * A channel's callbacks run on one loop thread, while sendCommand may run on caller threads;
     * this is why the queue is accessed under the RconClient monitor.
     */
    private EventLoopGroup eventLoopGroup = new NioEventLoopGroup(2);
    private RconListener rconListener;
    /**
     * byteBuffer collects reply bytes across reads until the end marker is matched.
     */
    private ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    private DataOutputStream byteBufferStream = new DataOutputStream(byteBuffer);
    /**
     * Counts how many marker bytes in a row have matched so far; it reaches
     * END_DETECTION_PACKET.length when a response is complete.
     */
    private int matchIndex = 0;
    private String password;

    private Channel channel;
    /**
     * Packets awaiting a reply, head first; the head is the packet currently sent and unanswered.
     * Guarded by the RconClient monitor.
     */
    ArrayList<byte[]> tcpMessageQueue = new ArrayList<>();

    public RconClient(RconListener rconListener, String serverAddress, int port, String password) throws IllegalArgumentException {
        if (port < 1 || port > 65535) {
            throw new IllegalArgumentException("Port should be between 1 and 65535!");
        }

        if (password == null || password.length() < 1) {
            throw new IllegalArgumentException("Password must be provided!");
        }

        this.password = password;

        clientBootstrap = new Bootstrap();
        clientBootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 2000)
                .remoteAddress(serverAddress, port)
                .handler(new ClientInitializer());

        this.rconListener = rconListener;

        // Like any Handler(Callback), these bind to the constructing thread's Looper, so listener
        // calls arrive on that thread.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                RconClient.this.rconListener.onNewMessage((RconResponse) msg.obj);
                return true;
            }
        });

        statusHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                RconClient.this.rconListener.onStatusChange((ConnectionStatus) msg.obj);
                return true;
            }
        });
    }

    public void connect() {
        // The connect attempt runs on the event loop. On success the auth command is the first
        // packet queued, so its reply is the first one TcpListener pairs with the queue head.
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
                                        channel = future.channel();
                                        Command authenticationCommand = new Command(password, RconPacketType.SEREVER_AUTH_REQUEST);

                                        sendCommand(authenticationCommand);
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

    public void disconnect() {
        eventLoopGroup.shutdownGracefully();
    }

    /**
     * A forced send ignores the queue cap, as authentication needs.
     */
    public synchronized void sendCommand(Command command) {
        sendCommand(command, true);
    }

    /**
     * Commands sent while not connected are dropped without notice. Each command queues its own
     * packet and an end-detection packet built from the same identifier.
     */
    public synchronized void sendCommand(Command command, boolean force) {
        // Make sure that there are never many packets queued up.
        if (!force && tcpMessageQueue.size() >= MAX_QUEUE_SIZE) {
            return;
        }

        if (!isConnected()) {
            return;
        }

        tcpMessageQueue.add(command.toRconPacket());
        tcpMessageQueue.add(command.endDetectionPacket(command.getIdentifier()));

        // The head is written only if the queue was empty before. Example: an empty queue becomes
        // [command, marker] and the command is written now; with one command already pending the
        // size becomes 4 and TcpListener sends the new packets later.
        if (tcpMessageQueue.size() == 2) {
            channel.writeAndFlush(tcpMessageQueue.get(0));
        }
    }

    public boolean isConnected() {
        return channel != null && channel.isActive();
    }

    /**
     * PASSWORD_FAILED comes only from an auth reply whose id is -1.
     */
    public enum ConnectionState {
        DISCONNECTED,
        CONNECTED,
        FAILED,
        PASSWORD_FAILED
    }

    private class ClientInitializer extends ChannelInitializer<SocketChannel> {
        @Override
        protected void initChannel(SocketChannel socketChannel) throws Exception {
            ChannelPipeline pipeline = socketChannel.pipeline();

            // Reads are cut into whole reply packets by their little-endian length field, so the
            // listener sees one packet per read however TCP splits or joins them.
            pipeline.addLast(new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN, Integer.MAX_VALUE, 0, 4, 0, 0, true));
            pipeline.addLast(new ByteArrayDecoder());
            pipeline.addLast(new ByteArrayEncoder());
            pipeline.addLast(new TcpStatusListener());
            pipeline.addLast(new TcpListener());

            // Proxy settings are read each time a channel is set up, using the listener's Context;
            // a missing or empty proxy_address means a direct connection.
            ConfigUtil util = new ConfigUtil(rconListener.getContext());

            String proxyAddress = util.getString("proxy_address", null);

            if (proxyAddress != null && !proxyAddress.isEmpty()) {
                String username = util.getString("proxy_username", null);
                String password = util.getString("proxy_password", null);

                // The proxy handler goes in front of the codecs
                pipeline.addFirst(new Socks5ProxyHandler(getAddressFromString(proxyAddress), username, password));
            }
        }
    }

    /**
     * Parses host:port by prefixing a scheme so java.net.URI splits it. Example: "myproxy:1080"
     * gives host myproxy and port 1080, while "myproxy" alone has port -1 and is rejected. The
     * InetSocketAddress constructor tries to resolve the host name.
     */
    private SocketAddress getAddressFromString(String address) {
        try {
            URI uri = new URI("proxy://" + address);
            String host = uri.getHost();
            int port = uri.getPort();

            if (uri.getHost() == null || uri.getPort() == -1) {
                throw new IllegalArgumentException(address + " is not a valid proxy host!");
            }

            return new InetSocketAddress(host, port);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(address + " is not a valid proxy host!");
        }
    }

    private class TcpListener extends SimpleChannelInboundHandler<byte[]> {

        @Override
        public void channelRead0(ChannelHandlerContext channelHandlerContext, byte[] bytes) throws Exception {
            // Each read is one reply packet (see the frame decoder); it counts as the reply to the
            // head of the queue and sends the next queued packet. The queue is shared with
            // sendCommand, which callers run on other threads.
            synchronized (RconClient.this) {
                // The size check keeps a reply that arrives with an empty queue, such as after
                // channelInactive cleared it, from failing on remove(0).
                if (tcpMessageQueue.size() > 0) {
                    tcpMessageQueue.remove(0);

                    if (tcpMessageQueue.size() > 0) {
                        channel.writeAndFlush(tcpMessageQueue.get(0));
                    }
                }
            }

            // Bytes are scanned one at a time, so the marker is found wherever it falls, even
            // across reads; every byte, marker bytes included, is appended before matching.
            for (byte byteValue : bytes) {
                byteBufferStream.write(byteValue);

                // Bytes 4 to 7 hold the request id and match anything
                if (byteValue == END_DETECTION_PACKET[matchIndex] || ((matchIndex >= 4 && matchIndex <= 7))) {
                    matchIndex++;
                } else {
                    matchIndex = 0;
                }

                // Once the full marker has matched, everything before it in byteBuffer is one
                // complete response. Example: 60 buffered bytes that end in the 32 marker bytes
                // leave the first 28 to decode.
                if (matchIndex == END_DETECTION_PACKET.length) {
                    byte[] packetToDecode = byteBuffer.toByteArray();

                    packetToDecode = Arrays.copyOfRange(packetToDecode, 0, packetToDecode.length - END_DETECTION_PACKET.length);

                    RconResponse rconResponse = new RconResponse(packetToDecode);

                    // An auth reply carries the SERVER_COMMAND_REQUEST type, and its id decides
                    // between PASSWORD_FAILED and CONNECTED.
                    if (rconResponse.getType() == RconPacketType.SERVER_COMMAND_REQUEST) {
                        // Password failed.
                        if (rconResponse.getId() == -1) {
                            Message msg = statusHandler.obtainMessage(0, new ConnectionStatus(null, ConnectionState.PASSWORD_FAILED));
                            statusHandler.sendMessage(msg);
                        } else {
                            Message msg = statusHandler.obtainMessage(0, new ConnectionStatus(null, ConnectionState.CONNECTED));
                            statusHandler.sendMessage(msg);
                        }
                    } else if (rconResponse.getType() == RconPacketType.SERVER_DATA_RESPONSE) {
                        // Command output goes to onNewMessage through the message Handler.
                        Message msg = messageHandler.obtainMessage(0, rconResponse);
                        messageHandler.sendMessage(msg);
                    } else {
                        // Any other type is reported as a FAILED status and sent to Sentry; the
                        // buffer is still reset below.
                        Message msg = statusHandler.obtainMessage(0, new ConnectionStatus("Received invalid response, please verify you're using the correct port", ConnectionState.FAILED));
                        statusHandler.sendMessage(msg);

                        Sentry.captureMessage(String.format("What the fuck is this packet type (%s)?", rconResponse.getType()));
                    }

                    // Resetting both after each decode starts the next response from an empty
                    // buffer and a zero match count.
                    byteBuffer.reset();
                    matchIndex = 0;
                }
            }
        }
    }

    private class TcpStatusListener extends ChannelInboundHandlerAdapter {
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // Clears the queue, partial buffer and end-marker match so a reconnect does not resend
            // stale packets or mix in old bytes.
            channel.close();
            byteBufferStream.flush();
            byteBuffer.reset();
            matchIndex = 0;
            synchronized (RconClient.this) {
                tcpMessageQueue.clear();
            }

            Message msg = statusHandler.obtainMessage(0, new ConnectionStatus(null, ConnectionState.DISCONNECTED));
            statusHandler.sendMessage(msg);

            super.channelInactive(ctx);
        }
    }

    /**
     * A non-static inner class, so each instance is created from within an RconClient instance;
     * the listener receives it through onStatusChange.
     */
    public class ConnectionStatus {
        public String message;
        public ConnectionState state;

        public ConnectionStatus(String message, ConnectionState state) {
            this.message = message;
            this.state = state;
        }
    }

    /**
     * getContext supplies the Context that ClientInitializer uses to read proxy settings; the
     * other two methods are called on the Looper thread of the constructor.
     */
    public interface RconListener {
        void onNewMessage(RconResponse response);

        void onStatusChange(ConnectionStatus status);

        Context getContext();
    }
}
