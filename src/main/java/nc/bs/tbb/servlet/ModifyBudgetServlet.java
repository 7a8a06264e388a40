/*
 * Takes a JSON body whose "result" array lists budget rows (object name, entity, year, measure,
 * version, amount) and rewrites the matching cells of that object's tb_cube_ table. doAction sets
 * the data source and system token, validates the body with checkJson, then for each row turns
 * names into codes with QueryModelCode, QueryMeasureCode and QueryVersionCode, reads used amounts
 * with QueryNmny, and writes through QueryPk and UpdateSql. Outcomes for each row go into one JSON
 * array that is written to the response. A row that fails a lookup or the balance check is
 * reported and skipped, and later rows still run.
 */
package nc.bs.tbb.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;
import nc.bs.framework.adaptor.IHttpServletAdaptor;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.server.ISecurityTokenCallback;
import nc.bs.servlet.service.BaseServlet;
import nc.itf.uap.IUAPQueryBS;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.ColumnProcessor;
import nc.pub.util.DataSourceUtil;
import nc.vo.pub.lang.UFDouble;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

//预算余额修改接口

public class ModifyBudgetServlet extends BaseServlet implements IHttpServletAdaptor{



    /**
     * basedao does the writes in UpdateSql, and iuap does every read.
     */
    BaseDAO basedao = new BaseDAO();
    IUAPQueryBS iuap = (IUAPQueryBS)NCLocator.getInstance().lookup(IUAPQueryBS.class.getName());
    /**
     * These five strings are matched against the cube's code_mvtype column. The sjsy and yzs rows
     * are only read, the yss and ysze rows receive the incoming amount, and the kyye row receives
     * the amount minus both read values.
     */
    String kyye = "CORPYS0000";
    String ysze = "CORPYS0003";
    String sjsy = "Actual";
    String yzs = "PreActual";
    String yss = "Budget";
    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Holds one formatted string per row. The catch block also appends to it, so partial
        // results survive a failure.
        JSONArray result = new JSONArray();// 存储返回结果
        try {
            DataSourceUtil.setDataSource();
            //设置用户身份
            ISecurityTokenCallback token = (ISecurityTokenCallback) NCLocator.getInstance().lookup(ISecurityTokenCallback.class);
            token.token("NCSystem".getBytes(), "pfxx".getBytes());

            String createStr = buildJson(req,resp,this.getClass().getName());//获取收到的json
            JSONObject json = JSONObject.fromObject(createStr);//封装成json格式
 
            // A non-null result rejects the whole request with a single object rather than an
            // array, and no row is processed.
            String checkresult = checkJson(json);
            if(checkresult != null){
                resp.getWriter().write(formatRSJsonData("失败", checkresult, "").toString());
                return;
            }
            
    	    JSONArray bodyArray = json.getJSONArray("result");
        	// Each row is handled on its own. A continue skips to the next row without touching
        	// the database for the current one.
        	for (Object object : bodyArray){
        		
        		JSONObject bodyObject = JSONObject.fromObject(object);
        		
                String objcode = QueryModelCode(bodyObject.getString("objname"));//对象名称
                if(objcode == null){
                    result.add(formatRSJsonData("失败", "对象名称"+bodyObject.getString("objname")+"未查到，请检查", "").toString());
                    continue;
                }
                String code_entity = bodyObject.getString("code_entity");//对象维度
                String pk_year = bodyObject.getString("pk_year");//预算年度
                String code_measure = QueryMeasureCode(bodyObject.getString("code_measure"));//预算度量
                if(code_measure == null){
                    result.add(formatRSJsonData("失败", "预算编码"+bodyObject.getString("code_measure")+"未查到，请检查", "").toString());
                    continue;
                }
                String code_version = QueryVersionCode(bodyObject.getString("code_version"));//预算版本
                // The amount is parsed from a string. A non-numeric value throws, which jumps to
                // the catch block and stops all remaining rows.
                UFDouble value = new UFDouble(bodyObject.getString("value"));//传入的金额
                UFDouble actualUse = new UFDouble(QueryNmny(objcode,code_entity,pk_year,code_measure,code_version,sjsy));//实际使用
                UFDouble pupremny = new UFDouble(QueryNmny(objcode,code_entity,pk_year,code_measure,code_version,yzs));//预占用
                // The new amount must cover what is already used. For example, value 1000 with
                // actual 600 and pre-occupied 300 leaves 100 and passes. With pre-occupied 500 it
                // leaves -100 and the row is rejected. Missing rows count as 0 because QueryNmny
                // returns "0".
                if(value.sub(actualUse).sub(pupremny).compareTo(UFDouble.ZERO_DBL)<0){
                    result.add(formatRSJsonData("失败", bodyObject.getString("objname")+pk_year+"年"+bodyObject.getString("code_measure")+"可用额度不足，请检查", "").toString());
                    continue;
                }

                //预算额
                String ndyspk = QueryPk(objcode,code_entity,pk_year,code_measure,code_version,yss);
                if(ndyspk!=null){
                    UpdateSql(objcode,value.toString(),ndyspk);
                }
                //预算总额
                String yszepk = QueryPk(objcode,code_entity,pk_year,code_measure,code_version,ysze);
                if(yszepk!=null){
                    UpdateSql(objcode,value.toString(),yszepk);
                }
                //预算可用余额
                String kyyepk = QueryPk(objcode,code_entity,pk_year,code_measure,code_version,kyye);
                if(kyyepk!=null){
                    UpdateSql(objcode,value.sub(actualUse).sub(pupremny).toString(),kyyepk);
                }
                // This check runs after the updates, but it only fires when all three keys are
                // null, so in that case nothing was written for the row.
                if(ndyspk == null && yszepk == null && kyyepk == null){
                    result.add(formatRSJsonData("失败", bodyObject.getString("objname")+pk_year+"年"+bodyObject.getString("code_measure")+"预算数据未查到，请检查", "").toString());
                    continue;
                }
                result.add(formatRSJsonData("成功", "", bodyObject.getString("objname")+pk_year+"年"+bodyObject.getString("code_measure")+"预算修改成功").toString());
    		}
        	resp.getWriter().write(result.toString());
             return;

        }catch (Exception e) {
            String fail = formatRSJsonData("失败", "", e.getMessage()).toString();
            // If earlier rows already produced results, the failure is appended to them so the
            // caller sees how far processing got. This method does nothing to undo updates already
            // made.
            resp.getWriter().write(result.isEmpty() ? fail : result.element(fail).toString());
        }
    }


    /**
     * Returns null when the body is usable. It returns a fixed message when the "result" array is
     * absent or empty. Otherwise it returns one message naming, row by row, each field that is an
     * empty string. Every row adds its "第n块表体：{...}" segment even when nothing in it is blank, so
     * a failing message shows all rows.
     */
    private String checkJson(JSONObject json) throws Exception {
        StringBuffer mags = new StringBuffer();
        Boolean empty = true;

        final String body= "result";

        if(json.getJSONArray(body) == null){
            empty = false;
            mags.append("表体不存在！ ");
        }
        JSONArray bodyArray = json.getJSONArray(body);
        if(bodyArray == null || bodyArray.size()==0){
            return "表体内容不可为空！";
        }
        String objname = "objname";
        String code_entity = "code_entity";
        String pk_year = "pk_year";
        String code_measure = "code_measure";
        String code_version = "code_version";
        String value = "value";

        for(int i = 0 ; i < bodyArray.size(); i++) {
            JSONObject bodyObject = bodyArray.getJSONObject(i);
            String BodyKey[] = {objname,code_entity,pk_year,code_measure,code_version,value};
            mags.append("第" + (i + 1) + "块表体：{");
            for(String key: BodyKey) {
                // Only an empty string is flagged here; whitespace passes.
                if(bodyObject.getString(key).isEmpty()) {
                    empty = false ;
                    mags.append("'").append(key).append("' ");
                }
            }
            mags.append("}");
        }
        if(!empty) {
            return "以下字段不可为空：" + mags;
        }
        return null;
    }


    /**
     * Sets the value column of the row whose pk_obj equals pk. The table name is built from
     * objcode, while value and pk are bound as parameters.
     */
    public void UpdateSql(String objcode, String value, String pk) throws DAOException {
         String sql = "update tb_cube_"+objcode+" set value = ? where pk_obj = ?";
         SQLParameter param = new SQLParameter();
         param.addParam(value);
         param.addParam(pk);
         basedao.executeUpdate(sql, param);
    }

    /**
     * Finds the primary key of the cell for one entity, year, measure, version and type in the
     * object's cube table. ColumnProcessor yields the first column of the first row, or null when
     * nothing matches, which then becomes null here.
     */
    public String QueryPk(String objcode,String code_entity,
                          String pk_year,
                          String code_measure,
                          String code_version,
                          String code_mvtype) throws Exception{

                         String qrysql = "select pk_obj from tb_cube_"+objcode+" where code_entity = ? and pk_year = ? and code_measure = ?" +
                                 "  and code_version = ? and code_mvtype = ?";
                        SQLParameter param = new SQLParameter();
                        param.addParam(code_entity);
                        param.addParam(pk_year);
                        param.addParam(code_measure);
                        param.addParam(code_version);
                        param.addParam(code_mvtype);
                        Object object = iuap.executeQuery(qrysql, param, new ColumnProcessor());

        if(object == null){
            return null;
        }
        return object.toString();
    }

    /**
     * Uses the same filter as QueryPk but returns the stored value. It returns "0" when no row
     * matches, so the UFDouble constructor in doAction always gets a number.
     */
    public String QueryNmny(String objcode,String code_entity,
                          String pk_year,
                          String code_measure,
                          String code_version,
                          String code_mvtype) throws Exception{

                         String qrysql = "select value from tb_cube_"+objcode+" where code_entity = ? and pk_year = ? and code_measure = ?" +
                                 "  and code_version = ? and code_mvtype = ?";
                        SQLParameter param = new SQLParameter();
                        param.addParam(code_entity);
                        param.addParam(pk_year);
                        param.addParam(code_measure);
                        param.addParam(code_version);
                        param.addParam(code_mvtype);
                        Object object = iuap.executeQuery(qrysql, param, new ColumnProcessor());
        if(object == null){
            return "0";
        }
        return object.toString();
    }

    /**
     * Maps a cube object's display name to its objcode, which doAction uses as the tb_cube_ table
     * suffix. Rows whose dr is set to a non-zero value are ignored, and a null dr counts as 0
     * through nvl.
     */
    public String QueryModelCode(String objname) throws Exception{
        String qrysql = "select objcode from tb_cubedef where objname = ? and nvl(dr,0) = 0";
        SQLParameter param = new SQLParameter();
        param.addParam(objname);
        Object object = iuap.executeQuery(qrysql, param, new ColumnProcessor());
        if(object == null){
            return null;
        }
        return object.toString();
    }


    /**
     * Maps a measure name to its code in bd_inoutbusiclass, with the same dr filter. It returns
     * null when nothing matches.
     */
    public String QueryMeasureCode(String code_measure) throws Exception{
        String qrysql = "select code from bd_inoutbusiclass where name = ? and nvl(dr,0) = 0";
        SQLParameter param = new SQLParameter();
        param.addParam(code_measure);
        Object object = iuap.executeQuery(qrysql, param, new ColumnProcessor());
        if(object == null){
            return null;
        }
        return object.toString();
    }


    /**
     * Maps a version name to its objcode in tb_version, skipping rows with a non-zero dr. It
     * returns null when nothing matches.
     */
    public String QueryVersionCode(String code_version) throws Exception{
        String qrysql = "select objcode from tb_version where objname = ? and nvl(dr,0) = 0";
        SQLParameter param = new SQLParameter();
        param.addParam(code_version);
        Object object = iuap.executeQuery(qrysql, param, new ColumnProcessor());
        if(object == null){
            return null;
        }
        return object.toString();
    }

}
