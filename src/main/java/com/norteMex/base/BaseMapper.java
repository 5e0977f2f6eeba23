/*
 * Generic contract that converts DTOs to entities and back, one at a time or as lists.
 */
package com.norteMex.base;

import java.util.List;

/**
 * DTO 与实体的映射
 */
public interface BaseMapper<D, E> {

    E toEntity(D dto);

    D toDto(E entity);

    List<E> toEntity(List<D> dtoList);

    List<D> toDto(List<E> entityList);
}
