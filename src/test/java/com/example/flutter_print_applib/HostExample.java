package com.example.flutter_print_applib;

import com.example.printer.PrinterStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app: sends each method call of the file named by -Dcalls (one JSON object a
 * line: method, arguments) through the flutter_print_applib channel, prints each answer, then what
 * the printer stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        PluginHost host = new PluginHost();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.jsonl")))) {
            if (line.isBlank()) {
                continue;
            }
            JSONObject call = new JSONObject(line);
            String method = call.getString("method");
            PluginHost.Answers answers = host.send(method, call.optJSONObject("arguments"));
            System.out.println(method + " -> " + (answers == null || answers.list.isEmpty() ? "(no answer)" : answers.list.get(0)));
            // A print goes on after its answer: let the printer get all of it before the next call.
            PluginHost.quiet();
        }
        System.out.println("The printer received:");
        for (String entry : PrinterStandIn.received()) {
            System.out.println("  " + entry.replace("\n", "\n  "));
        }
    }
}
