select * from (
select t.RentaTerr_ID as pk, t.LeaseState_ID, u.Name, u.Name2, u.TaxNumb, b.UnionClss, t.MoneyGisGmpUin, t.FeeGisGmpUin,
t.DocNumber, t.DocDepartDate, t.User_ID, u.UserType_ID
from RentaTerr t
left join Users u on u.User_ID = t.User_ID
left join BudgetCode b on b.BudgetCode_ID = t.BudgetCode_ID
) q
