package kd.imc.example;

import java.util.Arrays;
import java.util.Map;

import kd.imc.rim.common.invoice.collector.TaxExcelAuthResolverConstant;
import kd.imc.rim.common.invoice.collector.TaxExcelDeductResolverConstant;
import kd.imc.rim.common.invoice.collector.TaxExcelResolverConstant;

/**
 * The start: plays the host for each job group, one command each (see README.md).
 */
public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            usage();
            return;
        }
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        switch (args[0]) {
            case "excel":
                excel(rest);
                break;
            default:
                usage();
        }
    }

    private static void usage() {
        System.out.println("usage: excel invoice|item|auth|customs|deduct HEADER...");
    }

    /** J6: the field each tax-bureau Excel header maps to. */
    private static void excel(String[] args) {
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
        for (int i = 1; i < args.length; i++) {
            String field = map.get(args[i]);
            System.out.println(args[i] + " -> " + (field == null ? "not mapped" : field));
        }
    }
}
