/*
 * Command-line entry that takes a command name as its first argument and passes the remaining
 * arguments on. excel, ofd, pdf, pdf-array and image run here directly on the reader and resolver
 * classes and print what those return. edit, relay, archive and import-result go to Host, which
 * seeds data and fires the plug-in or service. Missing or unknown commands print the usage text.
 */
package kd.imc.example;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import kd.imc.aws.ofd.util.ExportQrCode;
import kd.imc.aws.ofd.util.analysis.OfdReadUtils;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.DigitalPdfRead;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;
import kd.imc.rim.common.invoice.collector.TaxExcelAuthResolverConstant;
import kd.imc.rim.common.invoice.collector.TaxExcelDeductResolverConstant;
import kd.imc.rim.common.invoice.collector.TaxExcelResolverConstant;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * The start: plays the host for each job group, one command each (see README.md).
 */
public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            usage();
            return;
        }
        // rest drops the command; commands that read rest[0] throw ArrayIndexOutOfBoundsException
        // when no file is given.
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        switch (args[0]) {
            case "excel":
                excel(rest);
                break;
            case "ofd":
                System.out.println(OfdReadUtils.readData(Files.readAllBytes(new File(rest[0]).toPath())));
                break;
            case "pdf":
            case "pdf-array":
                // The command is passed on so that pdf calls read and pdf-array calls readArray.
                pdf(args[0], rest[0]);
                break;
            case "edit":
            case "relay":
                // The service name lets Host choose between the edit and relay services.
                Host.openApi(args[0], rest);
                break;
            case "archive":
                Host.archive(rest);
                break;
            case "import-result":
                Host.importResult(rest);
                break;
            case "image":
                // The format is the text after the last dot, lowercased, so scan.PNG gives png; a
                // name without a dot gives the whole name.
                System.out.println(ExportQrCode.getImageBase64(Files.readAllBytes(new File(rest[0]).toPath()),
                        rest[0].substring(rest[0].lastIndexOf('.') + 1).toLowerCase()));
                break;
            default:
                usage();
        }
    }

    private static void usage() {
        System.out.println("usage: excel invoice|item|auth|customs|deduct HEADER...");
        System.out.println("       ofd FILE | pdf FILE | pdf-array FILE | image FILE");
        System.out.println("       edit DATA.json REQUEST.json | relay DATA.json REQUEST.json");
        System.out.println("       archive DATA.json preview ID FIELD | createimage ID...");
        System.out.println("       import-result DATA.json open | click ROW | download ROW | delete ROW... | item KEY");
    }

    /** The field each tax-bureau Excel header maps to. */
    private static void excel(String[] args) {
        // A resolver name is required before any header can be looked up.
        if (args.length < 1) {
            usage();
            return;
        }
        Map<String, String> map;
        switch (args[0]) {
            case "invoice": map = TaxExcelResolverConstant.getInvoiceResolver(); break;
            case "item": map = TaxExcelResolverConstant.getInvoiceResolverItem(); break;
            case "auth": map = TaxExcelAuthResolverConstant.getInvoiceResolver(); break;
            case "customs": map = TaxExcelAuthResolverConstant.getCustomsInvoiceResolver(); break;
            case "deduct": map = TaxExcelDeductResolverConstant.getInvoiceResolver(); break;
            default: usage(); return;
        }
        // Every argument after the resolver name is a header, printed with its mapped field or
        // "not mapped".
        for (int i = 1; i < args.length; i++) {
            String field = map.get(args[i]);
            System.out.println(args[i] + " -> " + (field == null ? "not mapped" : field));
        }
    }

    /** The invoice type from the page text, then the digital PDF reader. */
    private static void pdf(String command, String file) throws Exception {
        // try-with-resources closes the document after either reader runs.
        try (PDDocument document = PDDocument.load(new File(file))) {
            InvoiceTypeEnum type = null;
            // \R splits on any line break. The first line whose space-stripped text getByDesc
            // accepts fixes the type, and the null check skips the rest.
            for (String line : new PDFTextStripper().getText(document).split("\\R")) {
                if (type == null) {
                    type = InvoiceTypeEnum.getByDesc(line.replace(" ", ""));
                }
            }
            // No line named a known type, so neither reader runs.
            if (type == null) {
                System.out.println("Unsupported files");
            } else if ("pdf".equals(command)) {
                System.out.println(new DigitalPdfRead().read(document, type));
            } else {
                System.out.println(new DigitalPdfRead().readArray(document, type));
            }
        }
    }
}
