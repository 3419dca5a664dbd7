/*
 * Gives generic MyBatis CRUD access to TobaccoData rows through the inherited tk.mybatis Mapper
 * methods.
 */
package com.prirefen.credit.xyltobacco.mapper;

import com.prirefen.credit.xyltobacco.model.TobaccoData;

import org.springframework.stereotype.Repository;

import tk.mybatis.mapper.common.Mapper;

@Repository
public interface TobaccoDataMapper extends Mapper<TobaccoData> {
}
