// Stand-in for the MongoDB server behind com.dordenia.data.service.SQLService:
// mongo-java-server with its H2 backend, data kept in a file under data/ (git-ignored).
// Usage: MongoStandIn [host] [port] [datafile]   (defaults 127.0.0.1 27017 data/mongo/standin.mv)
package standin;

import java.io.File;

import com.dordenia.platform.util.log.OriLog;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.h2.H2Backend;

public class MongoStandIn {

	public static void main(String[] args) {
		OriLog.getLogger(MongoStandIn.class);
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 27017;
		String datafile = args.length > 2 ? args[2] : "data/mongo/standin.mv";
		File parent = new File(datafile).getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		final H2Backend backend = new H2Backend(datafile);
		final MongoServer server = new MongoServer(backend);
		server.bind(host, port);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.shutdown();
			}
		});
		OriLog.getLogger(MongoStandIn.class).info("MongoDB stand-in listening on " + host + ":" + port + ", data in " + datafile);
	}
}
