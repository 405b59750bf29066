// Stand-in for the Phaxio Java client (not served). No fax service can be had here: fax.create() accepts a fax
// at once and keeps it in memory under a new id; fax.retrieve() reports it sent ("success") with the page count
// of the files given (a PDF's pages, counted with pdfbox-android; one page for any other file), or "failure"
// for a recipient number that is not "+" and 8 to 15 digits. The API key and secret are not checked.
package com.phaxio;

import com.phaxio.resources.Fax;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Phaxio {
    private static final Map<Integer, Fax> FAXES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final FaxApi fax = new FaxApi();

    public Phaxio(String key, String secret) {
    }

    public static class FaxApi {
        /** options: "to[]", a List of numbers; "file[]", a List of Files. */
        @SuppressWarnings("unchecked")
        public Fax create(Map<String, Object> options) {
            List<String> numbers = (List<String>) options.get("to[]");
            List<File> files = (List<File>) options.get("file[]");
            if (numbers == null || numbers.isEmpty() || files == null || files.isEmpty()) {
                throw new IllegalArgumentException("a fax needs numbers (to[]) and files (file[])");
            }
            Fax fax = new Fax();
            for (File file : files) {
                fax.pageCount += pages(file);
            }
            fax.recipients = new ArrayList<>();
            for (String number : numbers) {
                Fax.Recipient recipient = new Fax.Recipient();
                recipient.phoneNumber = number;
                recipient.status = "queued";
                fax.recipients.add(recipient);
            }
            fax.id = NEXT_ID.getAndIncrement();
            fax.status = "queued";
            fax.createdAt = new Date();
            FAXES.put(fax.id, fax);
            return fax;
        }

        public Fax retrieve(int id) {
            Fax fax = FAXES.get(id);
            if (fax == null) {
                throw new IllegalArgumentException("no fax with id " + id);
            }
            synchronized (fax) {
                if (fax.completedAt == null) {
                    fax.status = "success";
                    for (Fax.Recipient recipient : fax.recipients) {
                        if (recipient.phoneNumber.matches("\\+\\d{8,15}")) {
                            recipient.status = "success";
                        } else {
                            recipient.status = fax.status = "failure";
                            recipient.errorType = "invalidNumber";
                            recipient.errorMessage = "Phone number is not valid: " + recipient.phoneNumber;
                        }
                    }
                    fax.completedAt = new Date();
                }
            }
            return fax;
        }

        private static int pages(File file) {
            if (!file.getName().toLowerCase().endsWith(".pdf")) {
                return 1;
            }
            try (PDDocument document = PDDocument.load(file)) {
                return document.getNumberOfPages();
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read " + file, e);
            }
        }
    }
}
