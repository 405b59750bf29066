// Stand-in for the Phaxio Java client (not served): a fax and, once retrieved, how its sending ended.
package com.phaxio.resources;

import java.util.Date;
import java.util.List;

public class Fax {
    public int id;
    public String status;
    public int pageCount;
    public Date createdAt;
    public Date completedAt;
    public List<Recipient> recipients;

    public int getId() {
        return id;
    }

    public static class Recipient {
        public String phoneNumber;
        public String status;
        public String errorType;
        public String errorMessage;
    }
}
