/*
 * Stand-in for MongoDB: an in-memory server that speaks MongoDB's protocol on 127.0.0.1:27017,
 * the address in the gateway's application.yml. What it holds is lost when it stops.
 */
package com.valriria.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStub {

    public static void main(String[] args) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 27017);
        System.out.println("in-memory MongoDB on 127.0.0.1:27017");
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
    }
}
