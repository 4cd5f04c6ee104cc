/*
 * Receives remote calls for a GeeSimpleSemantic object through Java RMI's skeleton protocol.
 * dispatch checks the operation number and hash, then reads one String argument. It passes that
 * argument to the server's invoke and writes the String result back. Only one operation,
 * invoke(String), is listed and served.
 */
package com.galsavex.wc.semantic.actions.simple;

public final class GeeSimpleSemantic_Skel implements java.rmi.server.Skeleton {

    private static final java.rmi.server.Operation[] operations = { new java.rmi.server.Operation("java.lang.String invoke(java.lang.String)") };

    private static final long interfaceHash = 4007758690169335675L;

    // constructor
    public GeeSimpleSemantic_Skel() {
    }

    public java.rmi.server.Operation[] getOperations() {
        // Returns a copy so callers cannot change the shared static array.
        return operations.clone();
    }

    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash) throws java.lang.Exception {
        // A negative opnum means the caller named the method by hash instead of by number. The
        // single accepted hash selects operation 0, and any other hash is rejected.
        if (opnum < 0) {
            if (hash == -3346611056092151908L) {
                opnum = 0;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // When opnum is non-negative, the hash must equal the interface hash; a mismatch means
            // stub and skeleton disagree.
            if (hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }

        // The cast throws ClassCastException when obj is not a GeeSimpleSemantic.
        com.galsavex.wc.simple.GeeSimpleDispatcher server = (com.galsavex.wc.semantic.actions.simple.GeeSimpleSemantic) obj;
        switch (opnum) {
        case 0: // invoke(Ljava/lang/String;)Ljava/lang/String;
        {
            java.lang.String $param_String_1;
            try {
                java.io.ObjectInput in = call.getInputStream();
                $param_String_1 = (java.lang.String) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // The input stream is released whether or not reading succeeded, before the result
                // stream is requested, so the transport can free it early.
                call.releaseInputStream();
            }
            java.lang.String $result = server.invoke($param_String_1);
            try {
                // Passing true marks a normal return rather than an exception result.
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }

        default:
            throw new java.rmi.UnmarshalException("invalid method number");
        }
    }
}
