/*
 * Reads previously saved AddressVo rows through an xUtils DbManager, either one row by region code
 * or every history row of one direction. Both methods catch DbException, print its stack trace and
 * return a fallback value instead of throwing.
 */
package com.prinodex.shanghailuzheng.util.dbutil;

import com.prinodex.shanghailuzheng.entity.vo.AddressVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * <br>类描述:针对数据库的AddressVo操作类
 * <br>功能详细描述:
 * 
 */
public class AddressVoUtil
{
    
    /**
     * <br>功能简述:从数据库中根据地区编码读取此地区之前储存的数据
     * <br>功能详细描述:
     * <br>注意:
     * @param db
     * @param adcode
     * @return
     */
    public static AddressVo getHistoryAddress(DbManager db, String adcode)
    {
        AddressVo address = null;
        try
        {
            // If no row matches, or the query throws, address stays null, so callers must handle a
            // null result.
            address = db.selector(AddressVo.class).where("adcode", "=", adcode)
                    .findFirst();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return address;
    }
    
    /**
     * <br>功能简述:获取出发地=true或者目的地=false的所有历史记录
     * <br>功能详细描述:
     * <br>注意:
     * @param db
     * @param fromAddress
     * @return
     */
    public static List<AddressVo> getHistoryAddress(DbManager db,
            boolean fromAddress)
    {
        List<AddressVo> list = new ArrayList<AddressVo>();
        try
        {
            // In xUtils a true second argument to orderBy sorts descending, so the entry with the
            // newest time comes first.
            list = db.selector(AddressVo.class).where("fromAddress", "=", fromAddress).orderBy("time", true)
                    .findAll();
            // 第一次使用时表还不存在，xUtils返回null
            if (list == null)
            {
                list = new ArrayList<AddressVo>();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
            
        }
        // Never null: if the query throws, the assignment is skipped and the empty list made
        // before the try is returned.
        return list;
    }
    
    
}
