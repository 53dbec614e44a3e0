package com.zendeno.integrations.protocol;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The link between the IDE and the ZendeNo program. For each request, ZendeNo is started as
 * "<executable> -ideConnect <port>" and connects to the IDE on the loopback address at that port.
 * The IDE writes the request as a serialized object; ZendeNo then sends NavigationRequests, each
 * answered with the Boolean result of the navigation, and Strings that cancel the request, until it
 * closes the connection.
 */
public class Connector {
    private static final int ACCEPT_TIMEOUT_MILLIS = 60000;

    private final CancelHandler cancelHandler;
    private final ZendeNoErrorHandler errorHandler;
    private final Runnable closeHandler;
    private final NavigationHandler navigationHandler;
    private String zendenoExecutable;

    /**
     * The close handler, when not null, runs once ZendeNo has closed the connection.
     */
    public Connector(CancelHandler cancelHandler, ZendeNoErrorHandler errorHandler, Runnable closeHandler,
                     NavigationHandler navigationHandler) {
        this.cancelHandler = cancelHandler;
        this.errorHandler = errorHandler;
        this.closeHandler = closeHandler;
        this.navigationHandler = navigationHandler;
    }

    public String getZendenoExecutable() {
        return zendenoExecutable;
    }

    public void setZendenoExecutable(String zendenoExecutable) {
        this.zendenoExecutable = zendenoExecutable;
    }

    public static int findUnusedPort() {
        try (ServerSocket serverSocket = new ServerSocket(0)) {
            return serverSocket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the first line that "<executable> -queryParameters <javaHome>" prints: the VM
     * parameters that load the agent, with ${PARAM} where the port goes. Null when the run fails,
     * exits with an error or prints nothing.
     */
    public String queryProfilingParameters(String javaHome) {
        try {
            Process process = new ProcessBuilder(zendenoExecutable, "-queryParameters", javaHome).start();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.readLine();
                while (reader.readLine() != null) {
                    // the rest of the output is not needed
                }
            }
            if (process.waitFor() != 0 || line == null || line.trim().length() == 0) {
                return null;
            }
            return line.trim();
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Starts ZendeNo, waits for it to connect and writes the request. What ZendeNo sends back is
     * read on a thread of its own, so this returns once the request is written.
     */
    public void sendProfilingRequest(Request request) {
        Socket socket;
        try (ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            serverSocket.setSoTimeout(ACCEPT_TIMEOUT_MILLIS);
            new ProcessBuilder(zendenoExecutable, "-ideConnect", String.valueOf(serverSocket.getLocalPort()))
                    .inheritIO().start();
            socket = serverSocket.accept();
        } catch (IOException e) {
            errorHandler.showError("ZendeNo could not be started or did not connect", e);
            return;
        }
        try {
            final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(request);
            out.flush();
            Thread receiver = new Thread(new Runnable() {
                public void run() {
                    receive(socket, out);
                }
            }, "ZendeNo connection");
            receiver.setDaemon(true);
            receiver.start();
        } catch (IOException e) {
            closeQuietly(socket);
            errorHandler.showError("The request could not be sent to ZendeNo", e);
        }
    }

    private void receive(Socket socket, ObjectOutputStream out) {
        try (ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
            while (true) {
                Object message = in.readObject();
                if (message instanceof NavigationRequest) {
                    out.writeObject(Boolean.valueOf(navigationHandler.navigateTo((NavigationRequest) message)));
                    out.flush();
                } else if (message instanceof String) {
                    cancelHandler.canceled((String) message);
                }
            }
        } catch (EOFException e) {
            // ZendeNo closed the connection
        } catch (IOException | ClassNotFoundException e) {
            errorHandler.showError("The connection to ZendeNo failed", e);
        } finally {
            closeQuietly(socket);
            if (closeHandler != null) {
                closeHandler.run();
            }
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
