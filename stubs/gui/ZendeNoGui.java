// Stand-in for the ZendeNo GUI, which can't be had here. It connects to the IDE at the port given,
// prints the request it gets, then sends the lines of the file that ZENDENO_NAVIGATION names, if
// any: "<package> <class> <method> <signature>" ("-" for an empty part) as a NavigationRequest,
// printing the answer, or "cancel <message>" as a cancel message. Then it closes the connection.
import com.zendeno.integrations.protocol.LoadSnapshotRequest;
import com.zendeno.integrations.protocol.NavigationRequest;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ZendeNoGui {
    public static void main(String[] args) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]))) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            Object request = in.readObject();
            System.out.println("ZendeNo stand-in received " + request);
            if (request instanceof LoadSnapshotRequest) {
                File snapshotFile = ((LoadSnapshotRequest) request).getSnapshotFile();
                System.out.println("ZendeNo stand-in: snapshot " + snapshotFile +
                        (snapshotFile != null && snapshotFile.exists() ? " exists" : " does not exist"));
            }
            String navigation = System.getenv("ZENDENO_NAVIGATION");
            if (navigation == null) {
                return;
            }
            for (String line : Files.readAllLines(Paths.get(navigation))) {
                String[] parts = line.trim().split("\\s+", 4);
                if (parts[0].equals("cancel")) {
                    out.writeObject(parts.length > 1 ? line.trim().substring(6).trim() : "");
                    out.flush();
                } else if (parts.length == 4) {
                    out.writeObject(new NavigationRequest(part(parts[0]), parts[1], part(parts[2]), part(parts[3])));
                    out.flush();
                    System.out.println("ZendeNo stand-in: " + line.trim() + " -> " + in.readObject());
                }
            }
        }
    }

    private static String part(String value) {
        return value.equals("-") ? "" : value;
    }
}
