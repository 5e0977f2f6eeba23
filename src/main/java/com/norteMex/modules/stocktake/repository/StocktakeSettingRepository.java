/*
 * Gives key/value access to stocktake settings, which are stored as a code column and a context
 * text column.
 */
package com.norteMex.modules.stocktake.repository;

import com.norteMex.modules.stocktake.domain.StocktakeSetting;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface StocktakeSettingRepository extends JpaRepository<StocktakeSetting, String>, JpaSpecificationExecutor<StocktakeSetting> {


    /**
     * 根据code获取设置信息
     * @param code 设置代码
     * @return
     */
    @Query(value = "select context from stocktake_setting where code = ?1 limit 0,1",nativeQuery = true)
    String getByCode(String code);

    /**
     * 根据code更新值
     * @param code 设置代码
     * @param context 设置值
     */
    @Modifying
    @Query(value = "update stocktake_setting set context = ?2 where code = ?1 ",nativeQuery = true)
    void updateByCode(String code,String context);
}
