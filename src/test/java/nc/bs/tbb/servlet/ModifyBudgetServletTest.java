/*
 * End-to-end test of ModifyBudgetServlet. It starts the embedded server on a free port against an
 * in-memory H2 database in Oracle mode and seeds one cube table. It then posts JSON bodies over
 * HTTP and compares the exact reply text and the stored values. The servlet and this test reach
 * the same database because both use the same in-memory name, and DB_CLOSE_DELAY=-1 keeps its
 * contents alive between connections.
 */
package nc.bs.tbb.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Scanner;

import nc.bs.framework.server.AppServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ModifyBudgetServletTest {

    /**
     * NON_KEYWORDS=VALUE lets H2 accept the column named value. The name design matches the
     * default data source name in DataSourceUtil.
     */
    static final String DB = "jdbc:h2:mem:design;DB_CLOSE_DELAY=-1;MODE=Oracle;NON_KEYWORDS=VALUE;INIT=RUNSCRIPT FROM 'stubs/schema.sql'";
    static Server server;
    static Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        // This must run before AppServer.start, which points jdbc.design at a file database only
        // when the property is unset.
        System.setProperty("jdbc.design", DB);
        // Port 0 lets the server take any free port; post() reads the real one back from the
        // connector.
        server = AppServer.start(0);
        conn = DriverManager.getConnection(DB);
        // The seed maps cube c1 to the name 费用预算, version v0 to 初始版本 and measure m01 to 差旅费. It
        // then adds five rows for entity D01, year 2026, differing only in code_mvtype.
        conn.createStatement().execute("insert into tb_cubedef values ('c1', '费用预算', 0);"
                + "insert into tb_version values ('v0', '初始版本', 0);"
                + "insert into bd_inoutbusiclass values ('m01', '差旅费', 0);"
                + "create table tb_cube_c1 (pk_obj varchar(20), code_entity varchar(20), pk_year varchar(4), code_measure varchar(20),"
                + " code_version varchar(20), code_mvtype varchar(20), value decimal(20,2));"
                + "insert into tb_cube_c1 values ('p1','D01','2026','m01','v0','Budget',1000), ('p2','D01','2026','m01','v0','CORPYS0003',1000),"
                + " ('p3','D01','2026','m01','v0','CORPYS0000',700), ('p4','D01','2026','m01','v0','Actual',200), ('p5','D01','2026','m01','v0','PreActual',100)");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Each body item identifies the cube, measure and version by display name, not by code.
     */
    static String row(String entity, String measure, String value) {
        return "{\"objname\":\"费用预算\",\"code_entity\":\"" + entity + "\",\"pk_year\":\"2026\",\"code_measure\":\"" + measure
                + "\",\"code_version\":\"初始版本\",\"value\":\"" + value + "\"}";
    }

    static String post(String body) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // The last path segment is the servlet's class name, which AppServer loads by reflection.
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/service/~tbb/" + ModifyBudgetServlet.class.getName()).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = http.getInputStream()) {
            // The "\A" delimiter makes next() return the whole reply in one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static String values() throws Exception {
        ResultSet rs = conn.createStatement().executeQuery("select value from tb_cube_c1 order by pk_obj");
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            // intValue drops any decimals, and rows print in pk_obj order p1 to p5, each followed
            // by a space.
            sb.append(rs.getBigDecimal(1).intValue()).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void modifiesEachRow() throws Exception {
        // The five items are a valid update, an unknown measure, a too-small amount, an unknown
        // object name and an unknown version name.
        String answer = post("{\"result\":[" + row("D01", "差旅费", "1500") + "," + row("D01", "办公费", "1500") + "," + row("D01", "差旅费", "250") + ","
                + row("D01", "差旅费", "1").replace("费用预算", "无此对象") + "," + row("D01", "差旅费", "1").replace("初始版本", "无此版本") + "]}");
        // The reply is an array in request order with one object per item, so a failed item does
        // not stop the later ones.
        assertEquals("[{\"status\":\"成功\",\"message\":\"\",\"data\":\"费用预算2026年差旅费预算修改成功\"},"
                + "{\"status\":\"失败\",\"message\":\"预算编码办公费未查到，请检查\",\"data\":\"\"},"
                + "{\"status\":\"失败\",\"message\":\"费用预算2026年差旅费可用额度不足，请检查\",\"data\":\"\"},"
                + "{\"status\":\"失败\",\"message\":\"对象名称无此对象未查到，请检查\",\"data\":\"\"},"
                + "{\"status\":\"失败\",\"message\":\"费用预算2026年差旅费预算数据未查到，请检查\",\"data\":\"\"}]", answer);
        // The 1500 item raised p1 (Budget) and p2 (CORPYS0003) from 1000 to 1500, and p3
        // (CORPYS0000) by the same 500, from 700 to 1200. Actual and PreActual stay at 200 and
        // 100, and the rejected 250 item changed nothing.
        assertEquals("1500 1500 1200 200 100 ", values());
    }

    @Test
    public void refusesBadBodies() throws Exception {
        // Missing fields are reported per item, with the block number counted from 1.
        assertEquals("{\"status\":\"失败\",\"message\":\"以下字段不可为空：第1块表体：{'code_entity' }\",\"data\":\"\"}", post("{\"result\":[" + row("", "差旅费", "1") + "]}"));
        assertEquals("{\"status\":\"失败\",\"message\":\"表体内容不可为空！\",\"data\":\"\"}", post("{\"result\":[]}"));
        String answer = post("{\"result\":[" + row("D01", "差旅费", "abc") + "]}");
        // Only the start of the text is checked, because the rest is the number parser's own
        // wording.
        assertTrue(answer, answer.startsWith("{\"status\":\"失败\",\"message\":\"\",\"data\":\"Character a"));
    }
}
