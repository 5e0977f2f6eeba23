#!/usr/bin/env bash
# Installs what is missing and starts MariaDB, Redis and the stand-ins in stubs/. Idempotent: quick when all runs.
set -e
cd "$(dirname "$0")"
need=""
[ -x /usr/sbin/mariadbd ] || command -v mariadbd >/dev/null 2>&1 || need="$need mariadb-server mariadb-client"
command -v redis-server >/dev/null 2>&1 || need="$need redis-server"
if [ -n "$need" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe >/dev/null 2>&1 &)
  for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS library CHARACTER SET utf8mb4; CREATE DATABASE IF NOT EXISTS library_test CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'library'@'localhost' IDENTIFIED BY 'library'; CREATE USER IF NOT EXISTS 'library'@'127.0.0.1' IDENTIFIED BY 'library';
  GRANT ALL ON *.* TO 'library'@'localhost'; GRANT ALL ON *.* TO 'library'@'127.0.0.1';"

redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --port 6379 >/dev/null

# stocktake recognition server stand-in (results posted to the program on :8000)
(exec 3<>/dev/tcp/127.0.0.1/8866) 2>/dev/null || (nohup python3 stubs/recog_stub.py 8866 http://127.0.0.1:8000 >/tmp/recog_stub.log 2>&1 &)

# Elasticsearch stand-in (index bookinfo_max lives in its memory)
(exec 3<>/dev/tcp/127.0.0.1/9200) 2>/dev/null || (nohup python3 stubs/es_stub.py 9200 >/tmp/es_stub.log 2>&1 &)
# object storage stand-in: s3rver (pinned in stubs/package.json) with buckets library and isbnimg, keys S3RVER/S3RVER
command -v npm >/dev/null 2>&1 || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq nodejs npm >/dev/null; }
[ -d stubs/node_modules/s3rver ] || (cd stubs && npm ci --no-audit --no-fund >/tmp/stubs_npm.log 2>&1)
(exec 3<>/dev/tcp/127.0.0.1/9000) 2>/dev/null || (nohup stubs/node_modules/.bin/s3rver -d /tmp/s3rver -a 127.0.0.1 -p 9000 \
  --configure-bucket library --configure-bucket isbnimg >/tmp/s3rver.log 2>&1 &)
for p in 9200 9000; do for i in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/$p) 2>/dev/null && break; sleep 0.5; done; done
