#!/bin/bash
# Stands in for the RTMP server the app publishes to: Debian's nginx with libnginx-mod-rtmp.
#   run-nginx.sh PORT HTTPPORT DIR   write DIR/nginx.conf, start nginx in the background (not
#                                    daemonised), wait until both ports answer, print its pid.
#                                    rtmp://127.0.0.1:PORT/live, http://127.0.0.1:HTTPPORT/stat
#                                    and /control (rtmp_control)
#   run-nginx.sh stop DIR            stop the nginx started with DIR and wait for its exit.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)

if [ "$1" = stop ]; then
    DIR=$(cd "$2" && pwd)
    [ -f "$DIR/nginx.pid" ] || exit 0
    PID=$(cat "$DIR/nginx.pid")
    kill -TERM "$PID" 2>/dev/null || exit 0
    for i in $(seq 100); do kill -0 "$PID" 2>/dev/null || exit 0; sleep 0.1; done
    echo "nginx $PID did not stop" >&2
    exit 1
fi

if [ $# -ne 3 ]; then
    echo "usage: $0 PORT HTTPPORT DIR | $0 stop DIR" >&2
    exit 2
fi
PORT=$1
HTTPPORT=$2
mkdir -p "$3"
DIR=$(cd "$3" && pwd)
USER_LINE=""
[ "$(id -u)" = 0 ] && USER_LINE="user root;"
sed -e "s|@PORT@|$PORT|g" -e "s|@HTTPPORT@|$HTTPPORT|g" -e "s|@DIR@|$DIR|g" -e "s|@USER@|$USER_LINE|" \
    "$HERE/nginx.conf.template" > "$DIR/nginx.conf"

nginx -p "$DIR/" -e "$DIR/error.log" -c "$DIR/nginx.conf" > "$DIR/nginx.out" 2>&1 &
PID=$!
for i in $(seq 100); do
    if ! kill -0 "$PID" 2>/dev/null; then
        echo "nginx failed to start:" >&2
        cat "$DIR/nginx.out" "$DIR/error.log" >&2 2>/dev/null || true
        exit 1
    fi
    if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && (exec 3<>"/dev/tcp/127.0.0.1/$HTTPPORT") 2>/dev/null; then
        echo "$PID"
        exit 0
    fi
    sleep 0.1
done
echo "nginx did not open ports $PORT/$HTTPPORT" >&2
kill -TERM "$PID" 2>/dev/null
exit 1
