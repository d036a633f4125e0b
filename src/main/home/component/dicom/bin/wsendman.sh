#!/bin/bash
# Send helper of the forwarding cases (mellevex.dcprocessing.SendMan). Started as
#   wsendman.sh -aet <own AE> --call <peer AE> [options] <host> <port> <socket path>
# it listens on the unix socket; SendMan writes "CMD", optional JOBID/JOBINFO/JOBPRIORITY/
# FORCE_ACTUAL_TS/SOURCE_DEVICE lines, "OBJECT: <file>", optional "PBR: <file>", "ENDCMD" and reads one
# "RESULT: OK" or "RESULT: ERROR#<message>" line back (an error is retried by the task daemon).
# "EXIT" or the end of the connection ends the helper. Each object goes to the peer with dcmtk's
# storescu, with the device's storescu flags (STORESCU_FLAG, "-R" by default: propose only the
# object's own SOP class and transfer syntax). Options that only the product's own sender knew (+tls, +E, +an/+aa, +pr, --remove-*, --coercion-*, --sopclass-file, --pass-taskinfo)
# are read and left aside: the object is sent as it is stored.
if [ "$1" = --serve ]; then
    obj=
    while IFS= read -r line; do
        case "$line" in
            EXIT) exit 0 ;;
            CMD) obj= ;;
            "OBJECT: "*) obj=${line#OBJECT: } ;;
            ENDCMD)
                if out=$("${DCMTK_HOME:-/usr}/bin/storescu" -aet "$WS_AET" -aec "$WS_CALL" $WS_OPTS "$WS_HOST" "$WS_PORT" "$obj" 2>&1); then
                    echo "RESULT: OK"
                else
                    echo "RESULT: ERROR#$(printf '%s' "$out" | tail -n 1)"
                fi ;;
        esac
    done
    exit 0
fi
aet=MEDSRV call=ANY-SCP opts=
while [ $# -gt 3 ]; do
    case "$1" in
        -aet) aet=$2; shift 2 ;;
        --call) call=$2; shift 2 ;;
        -ct) opts="$opts -to $2"; shift 2 ;;
        -rt) opts="$opts -td $2"; shift 2 ;;
        -st|+E|--sopclass-file|--peer-type|--device) shift 2 ;;
        +tls) shift 3 ;;
        -ic|+pd|+an|+aa|+pr|--pass-taskinfo|--remove-delete|--remove-partial|--coercion-device|--coercion-all) shift ;;
        *) opts="$opts $1"; shift ;;
    esac
done
[ $# -eq 3 ] || { echo "usage: $0 -aet AE --call AE [options] host port socket" >&2; exit 2; }
export WS_AET=$aet WS_CALL=$call WS_OPTS=$opts WS_HOST=$1 WS_PORT=$2
rm -f "$3"
exec socat UNIX-LISTEN:"$3" EXEC:"$0 --serve"
