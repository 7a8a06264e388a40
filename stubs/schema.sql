-- 应用服务器替身：接口读取的应用服务器表
-- 立方体表 tb_cube_<objcode>：pk_obj, code_entity, pk_year, code_measure, code_version, code_mvtype, value
create table if not exists tb_cubedef (objcode varchar(50), objname varchar(200), dr int);
create table if not exists tb_version (objcode varchar(50), objname varchar(200), dr int);
create table if not exists bd_inoutbusiclass (code varchar(50), name varchar(200), dr int);
